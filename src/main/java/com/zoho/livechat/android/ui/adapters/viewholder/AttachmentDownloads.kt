/*
 * Runs each download as a coroutine in the application scope. Running jobs are keyed by message id
 * in jobs, and progress holds the percent to show. The download coroutine writes progress, so
 * progress is guarded by its own lock; jobs is changed by start and cancel and by posts on the
 * main thread. Every download ends in finish, which drops both entries and posts onChange. A row
 * that reads progressOf afterwards gets null and falls back to downloadedFile.
 */
package com.zoho.livechat.android.ui.adapters.viewholder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads of message files into the app's cache ("siq_files", served by the FileProvider's cache path).
 * A download writes to a ".part" file and renames it when complete, so [downloadedFile] only finds whole
 * files. [onChange] runs on the main thread with the message id whenever a download progresses, ends or
 * fails.
 */
class AttachmentDownloads(private val onChange: (messageId: String) -> Unit) {

    /**
     * Moves onChange from the download coroutine onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val jobs = mutableMapOf<String, Job>()
    private val progress = mutableMapOf<String, Int>()

    /** Percent done of the message's running download, or null when none runs. */
    fun progressOf(messageId: String): Int? = synchronized(progress) { progress[messageId] }

    /** The message's downloaded file, when a download completed. */
    fun downloadedFile(context: Context, message: Message): File? =
        targetFile(context, message).takeIf { it.isFile }

    fun start(context: Context, message: Message, url: String) {
        val id = message.id
        // A repeated start while the same message downloads does nothing; a finished or cancelled
        // job lets a new one begin.
        if (jobs[id]?.isActive == true) return
        val target = targetFile(context.applicationContext, message)
        // Setting 0 before launching makes progressOf non-null at once, so the row can show its
        // bar before the first bytes arrive.
        setProgress(id, 0)
        jobs[id] = MobilistenCoroutine.applicationScope.launch {
            val part = File(target.path + ".part")
            // runCatching turns any network or file error into false, so a failure ends like a
            // cancel: the part file is deleted and finish runs.
            val done = runCatching {
                target.parentFile?.mkdirs()
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    // The total comes from the response header, else from the attachment's
                    // recorded size, else it is -1, which keeps progress at 0 for the whole
                    // download.
                    val total = connection.contentLengthLong.takeIf { it > 0 } ?: message.attachment?.fileSize ?: -1L
                    connection.inputStream.use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(BUFFER_SIZE)
                            var read = 0L
                            // isActive lets cancel stop the copy between reads.
                            while (isActive) {
                                val count = input.read(buffer)
                                if (count < 0) break
                                output.write(buffer, 0, count)
                                read += count
                                // Capped at 99 so a full bar never shows before the rename. For
                                // example, 4096 of 8192 bytes gives 50, and all 8192 give 100,
                                // clamped to 99.
                                if (total > 0) setProgress(id, (read * 100 / total).toInt().coerceIn(0, 99))
                            }
                        }
                    }
                    // The rename happens only when the job was not cancelled, so the target only
                    // ever appears whole; a failed rename counts as not done.
                    isActive && part.renameTo(target)
                } finally {
                    connection.disconnect()
                }
            }.getOrDefault(false)
            // A cancelled or failed download leaves no partial file behind.
            if (!done) part.delete()
            finish(id)
        }
    }

    fun cancel(messageId: String) {
        // Removing the job first lets start begin afresh at once; finish clears the progress and
        // tells the row.
        jobs.remove(messageId)?.cancel()
        finish(messageId)
    }

    private fun setProgress(messageId: String, percent: Int) {
        // put returns the old value, so onChange is posted only when the percent moved; for
        // example, several reads that all compute 37 post once.
        val changed = synchronized(progress) { progress.put(messageId, percent) != percent }
        if (changed) mainHandler.post { onChange(messageId) }
    }

    private fun finish(messageId: String) {
        synchronized(progress) { progress.remove(messageId) }
        // jobs is cleared on the main thread, in the same post as onChange, so the row rebinds
        // with the job already gone.
        mainHandler.post {
            jobs.remove(messageId)
            onChange(messageId)
        }
    }

    private fun targetFile(context: Context, message: Message): File {
        // The name falls back to the message id, and characters not allowed in file names become
        // _, so a/b:c.pdf becomes a_b_c.pdf. The id prefix keeps same-named files of different
        // messages apart.
        val name = (message.attachment?.fileName ?: message.extras?.fileName ?: message.id)
            .replace(Regex("[\\\\/:*?\"<>|]"), "_")
        return File(File(context.cacheDir, DIRECTORY), "${message.id}_$name")
    }

    private companion object {
        const val DIRECTORY = "siq_files"
        const val BUFFER_SIZE = 8192
    }
}
