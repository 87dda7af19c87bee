package uploads

import android.webkit.MimeTypeMap
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.MainThread
import network.RemoteMessage
import network.ServerClient
import network.ServerResult
import network.StoreSync
import java.io.File
import java.util.Locale

/**
 * Uploads the file at [filePath] to the chat [visitorId] (multipart, the part "file"), reporting the bytes
 * sent to [progressListener]. The stored file message is kept locally under [messageId] (the local message
 * of the upload, when there is one) in the chat [chid], and the screen refreshed. [onComplete] gets
 * (chid, code, message) on the main thread: the HTTP code (200) on success, else the error code
 * (SalesIQConstants' INVALID_CONVERSATION_ID for a chat the server does not know).
 * [type] is the upload's kind as the caller names it (sent as the part "type").
 */
class FileUploader(
    private val type: String?,
    private val visitorId: String?,
    private val filePath: String?,
    private val chid: String?,
    private val messageId: String? = null,
    private val onComplete: (chid: String?, responseCode: Int, message: String?) -> Unit,
) {
    var progressListener: ((sent: Long, total: Long) -> Unit)? = null

    fun upload(): Job = MobilistenCoroutine.applicationScope.launch { send() }

    internal fun send(): ServerResult<RemoteMessage> {
        val file = filePath?.let { File(it) }
        val result: ServerResult<RemoteMessage> = when {
            visitorId.isNullOrEmpty() -> ServerResult.failure("invalid_conversation_id", "The chat has no server id")
            file == null || !file.isFile -> ServerResult.failure("bad_request", "No file at $filePath")
            else -> ServerClient.upload(
                "/chats/" + ServerClient.segment(visitorId) + "/files",
                file,
                contentTypeOf(file),
                mapOf("client_message_id" to messageId, "type" to type),
                progressListener,
            ).map { json -> json.get("message")?.takeIf { it.isJsonObject }?.let { ServerClient.gson.fromJson(it, RemoteMessage::class.java) } }
        }
        val remote = result.data
        if (remote != null && chid != null) {
            StoreSync.applyMessage(remote, chid)
            ConversationsHelper.sendRefreshChatBroadcast(chid)
        } else if (remote == null) {
            StoreSync.markFailed(chid, messageId)
        }
        val code = if (result.isSuccess) result.httpCode else result.errorCode
        MainThread.post { onComplete(chid, code, result.message) }
        return result
    }

    private fun contentTypeOf(file: File): String {
        val extension = file.extension.lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: when (extension) {
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "mp4" -> "video/mp4"
                "mp3" -> "audio/mpeg"
                "wav" -> "audio/wav"
                "pdf" -> "application/pdf"
                "txt" -> "text/plain"
                else -> "application/octet-stream"
            }
    }
}
