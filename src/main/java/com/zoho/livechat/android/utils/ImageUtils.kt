/*
 * Keeps the library's files in one folder under the app cache directory and moves content into and
 * out of it: copying files, writing streams and making unique file names. Every path goes through
 * getFileFromDisk, which needs the library's application context and creates the folder on demand,
 * so none of these calls works before initialisation.
 */
package com.zoho.livechat.android.utils

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.ImageView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import images.ImageLoader
import java.io.File
import java.io.IOException
import java.io.InputStream

/** The library's file folder (photos, voice notes, shared files) and image helpers. */
object ImageUtils {

    /** A folder under the app's cache directory, created when first asked for. */
    class FileCache(private val folderName: String) {

        /** The folder itself (created if missing). */
        fun getDirectory(): File {
            val base = MobilistenInitProvider.applicationContext()?.cacheDir
                ?: throw IllegalStateException("Mobilisten is not initialised: no application")
            // The folder is checked and created on every call, so a cleared cache directory is
            // rebuilt the next time a file is asked for.
            return File(base, folderName).apply { if (!exists()) mkdirs() }
        }
    }

    /**
     * One shared folder named "Mobilisten"; getDirectory resolves it again on each use.
     */
    @JvmStatic
    val fileCache: FileCache = FileCache("Mobilisten")

    /** The file named [fileName] in the library's folder (it need not exist yet). */
    @JvmStatic
    fun getFileFromDisk(fileName: String): File = File(fileCache.getDirectory(), File(fileName).name)

    /** The size of an image as the message keeps it; null when either side is not positive. */
    @JvmStatic
    fun getDimensions(width: Int, height: Int): Message.Attachment.Dimension? {
        // Zero or a negative value on either side gives no dimension, e.g. 0x480.
        if (width <= 0 || height <= 0) return null
        return Message.Attachment.Dimension(width, height)
    }

    /** Shows the image file at [path] in [imageView]; nothing for a null path. */
    @JvmStatic
    fun loadImage(imageView: ImageView, path: String?) {
        // An empty path is skipped just like a null one.
        if (path.isNullOrEmpty()) return
        ImageLoader.loadImage(imageView, File(path))
    }

    /**
     * Copies [file] into the library's folder as [fileName] and returns the copy (the file itself
     * when it already is there). Throws IOException when the copy fails.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun putImageInSdcard(file: File, fileName: String): File {
        val target = getFileFromDisk(fileName)
        // Kotlin's copyTo with overwrite deletes an existing target first, and here that target
        // would be the source, so a file already in place is returned untouched.
        if (target.canonicalPath == file.canonicalPath) return file
        file.copyTo(target, overwrite = true)
        return target
    }

    /**
     * The name of the file [uri] names: the provider's display name for content uris, else the
     * uri's last path segment, else "file".
     */
    @JvmStatic
    fun getFileNameFromUri(uri: Uri?): String {
        uri ?: return "file"
        // Only content uris are asked for a display name; file and other uris go straight to their
        // last path segment.
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val resolver = MobilistenInitProvider.applicationContext()?.contentResolver
            val name = runCatching {
                // A query that fails, returns no row or lacks the column yields null, through
                // runCatching and the index check, and the path segment is used instead.
                resolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
            }.getOrNull()
            if (!name.isNullOrBlank()) return name
        }
        // The decoded last segment may still hold a '/', so only the part after it is kept; a uri
        // with no usable segment gives "file".
        return uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "file"
    }

    /**
     * A unique name for a file: [name] with "_<timestamp>" before its extension ("img.jpg", 100 gives
     * "img_100.jpg"); "file_<timestamp>" when there is no name.
     */
    @JvmStatic
    fun getFileName(name: String?, timestamp: Long): String {
        // Directory parts are dropped, so "dir/img.jpg" becomes "img.jpg" before the timestamp
        // goes in.
        val clean = name?.let { File(it).name }?.trim().orEmpty()
        if (clean.isEmpty()) return "file_$timestamp"
        val dot = clean.lastIndexOf('.')
        // The last dot splits off the extension: "a.tar.gz" with 100 gives "a.tar_100.gz". A dot
        // at position 0 counts as no extension, so ".hidden" gives ".hidden_100".
        return if (dot > 0) "${clean.substring(0, dot)}_$timestamp${clean.substring(dot)}" else "${clean}_$timestamp"
    }

    /**
     * Writes [stream] (closed afterwards) into the library's folder as [fileName]; the file, or null
     * when there is no stream or the write fails.
     */
    @JvmStatic
    fun writeFileToCacheDirectory(stream: InputStream?, fileName: String): File? {
        stream ?: return null
        return try {
            val target = getFileFromDisk(fileName)
            // The use blocks close both streams even when copying fails midway.
            stream.use { input -> target.outputStream().use { output -> input.copyTo(output) } }
            target
        } catch (e: IOException) {
            // Only IOException is caught; the IllegalStateException of an uninitialised library
            // reaches the caller.
            LiveChatUtil.log(e)
            null
        }
    }
}
