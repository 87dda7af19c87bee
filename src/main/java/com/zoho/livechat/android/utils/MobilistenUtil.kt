/*
 * Shared helpers that all take the application context from the init provider. When it is absent
 * they do nothing or return false or null, except the preferences accessor, which throws. Toasts
 * are always shown from the main looper. isSdkDisabled and other callers read the one private
 * preferences file. FileHelper maps a uri to a local path by checking its scheme, then the
 * documents-provider authority, then querying the content resolver for the "_data" column.
 */
package com.zoho.livechat.android.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.util.Locale

/**
 * Small library-wide helpers: toasts, layout direction, the server's SDK switch, the library's single
 * preferences file and file-path resolution.
 */
object MobilistenUtil {

    private fun context(): Context? = MobilistenInitProvider.applicationContext()

    private fun onMain(block: () -> Unit) {
        // Runs the block inline when already on the main thread, so the toast appears at once.
        // Otherwise it posts to a new main-looper handler, so the block runs later and the caller
        // does not wait.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    /** Shows the string resource [resId] as a toast (on the main thread); nothing without an application. */
    @JvmStatic
    @JvmOverloads
    fun showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        val context = context() ?: return
        onMain { Toast.makeText(context, resId, duration).show() }
    }

    /** Shows [message] as a toast (on the main thread); nothing without an application. */
    @JvmStatic
    @JvmOverloads
    fun showToast(message: String, duration: Int = Toast.LENGTH_SHORT) {
        val context = context() ?: return
        onMain { Toast.makeText(context, message, duration).show() }
    }

    /** Whether the app's current layout direction (its configuration, else the default locale) is right-to-left. */
    @JvmStatic
    fun isRtl(): Boolean {
        // The configuration lookup is null only when there is no context; then the default locale
        // decides, so an Arabic locale, for example, gives RTL.
        val direction = context()?.resources?.configuration?.layoutDirection
            ?: TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        return direction == View.LAYOUT_DIRECTION_RTL
    }

    /** Whether the server switched the SDK off (configuration key "sdk_disabled"). */
    @JvmStatic
    fun isSdkDisabled(): Boolean = SharedPreferences.getPreferences().getBoolean("sdk_disabled", false)

    /** The library's one preferences file. */
    object SharedPreferences {
        const val NAME = "siq_session"

        @JvmStatic
        fun getPreferences(): android.content.SharedPreferences {
            // Unlike the other helpers this fails loudly: callers such as the chat title getter
            // and setter get an IllegalStateException instead of a silent default when the library
            // is not initialised.
            val context = context()
                ?: throw IllegalStateException("Mobilisten is not initialised: MobilistenInitProvider has no application")
            return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        }
    }

    /** Turns a content or file [Uri] into a path on the device's file system. */
    object FileHelper {

        /**
         * The file-system path of [uri]: the path of a file:// uri, the "_data" column of a media or
         * downloads document / content uri, or the path of an external-storage document. Null when the
         * uri names no local file.
         */
        @JvmStatic
        fun getPath(uri: Uri?): String? {
            uri ?: return null
            val context = context()
            // File uris and scheme-less uris are returned as their path even without a context,
            // because no resolver is needed for them.
            if (ContentResolver.SCHEME_FILE.equals(uri.scheme, true)) return uri.path
            if (uri.scheme == null) return uri.path
            if (context == null) return null
            if (DocumentsContract.isDocumentUri(context, uri)) {
                val documentId = DocumentsContract.getDocumentId(uri)
                when (uri.authority) {
                    "com.android.externalstorage.documents" -> {
                        // Example: document id "primary:Download/a.pdf" splits into "primary" and
                        // "Download/a.pdf" and becomes the external storage root plus
                        // "/Download/a.pdf". Any other volume gives null.
                        val parts = documentId.split(":", limit = 2)
                        if (parts.size == 2 && "primary".equals(parts[0], true)) {
                            @Suppress("DEPRECATION")
                            return android.os.Environment.getExternalStorageDirectory().absolutePath + "/" + parts[1]
                        }
                        return null
                    }
                    "com.android.providers.downloads.documents" -> {
                        // Downloads documents may carry the path directly after a "raw:" prefix;
                        // otherwise the document uri itself is queried.
                        if (documentId.startsWith("raw:")) return documentId.removePrefix("raw:")
                        return queryData(context, uri, null, null)
                    }
                    "com.android.providers.media.documents" -> {
                        val parts = documentId.split(":", limit = 2)
                        if (parts.size != 2) return null
                        // The type before the colon picks the media table and the id after it
                        // selects the row, so "image:42" queries the images table with _id=42.
                        val contentUri = when (parts[0]) {
                            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            else -> MediaStore.Files.getContentUri("external")
                        }
                        return queryData(context, contentUri, "_id=?", arrayOf(parts[1]))
                    }
                }
            }
            // Content uris that are not documents are queried directly; any other scheme, such as
            // http, gives null.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, true)) {
                return queryData(context, uri, null, null)
            }
            return null
        }

        private fun queryData(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? {
            return try {
                // Asks only for the "_data" column and reads the first row. A missing column, an
                // empty or null cursor, or any exception from the provider all give null, and use
                // closes the cursor.
                context.contentResolver.query(uri, arrayOf("_data"), selection, args, null)?.use { cursor ->
                    val index = cursor.getColumnIndex("_data")
                    if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
