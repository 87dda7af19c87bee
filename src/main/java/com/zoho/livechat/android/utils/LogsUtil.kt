/*
 * Keeps a size-capped, line-by-line log in a file under the application's files directory. addLog
 * formats one timestamped line per call and appends it, and getLogs returns the whole file. Both
 * take the same lock, so a read never sees a half-trimmed file. Both do nothing, or return null,
 * until the init provider has an application context.
 */
package com.zoho.livechat.android.utils

import android.util.Log
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The library's own log: LiveChatUtil.log writes each line here (besides logcat), kept in a file of
 * the app's private storage so an operator can ask for it (onRequestLog). The file keeps about the
 * last [MAX_BYTES] bytes.
 */
object LogsUtil {

    private const val FILE_NAME = "siq_logs.txt"
    private const val MAX_BYTES = 256 * 1024L

    private val lock = Any()

    private fun file(): File? = MobilistenInitProvider.applicationContext()?.filesDir?.let { File(it, FILE_NAME) }

    /** Appends one line (time, level, message and the stack trace of [throwable], if any). */
    @JvmStatic
    @JvmOverloads
    fun addLog(level: Int, message: String?, throwable: Throwable? = null) {
        // Without an application context there is nowhere to write, so the line is silently
        // dropped.
        val target = file() ?: return
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        val levelName = when (level) {
            Log.ERROR -> "E"
            Log.WARN -> "W"
            Log.INFO -> "I"
            Log.VERBOSE -> "V"
            else -> "D"
        }
        val line = buildString {
            append(time).append(' ').append(levelName).append(' ').append(message ?: "null").append('\n')
            if (throwable != null) append(Log.getStackTraceString(throwable)).append('\n')
        }
        synchronized(lock) {
            runCatching {
                target.appendText(line)
                // Trimming example: once an append pushes the file past 262,144 bytes, the last
                // 131,072 characters are kept. The partial first line is cut at its newline, so
                // the file restarts at about half the cap. Any failure here is swallowed by
                // runCatching.
                if (target.length() > MAX_BYTES) {
                    val text = target.readText()
                    val keep = text.substring(text.length - (MAX_BYTES / 2).toInt())
                    target.writeText(keep.substringAfter('\n'))
                }
            }
        }
    }

    /** Everything logged so far (oldest first), or null when nothing was logged. */
    @JvmStatic
    fun getLogs(): String? {
        val target = file() ?: return null
        return synchronized(lock) {
            if (target.exists()) target.readText().takeIf { it.isNotEmpty() } else null
        }
    }
}
