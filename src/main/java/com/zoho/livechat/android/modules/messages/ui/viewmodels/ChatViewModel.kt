/*
 * Keeps the chat screen's message list in step with the local store and drives the server calls
 * that change that list. Each change runs on scope: it writes the store through the repositories
 * and then calls reloadMessages. A content observer on the messages table feeds reloadRequests, so
 * changes stored by anyone reach messagesStateFlow. Sends wait on pendingAdds so that a message is
 * stored before it is delivered, and serverMessagesLock orders syncs against edits and ratings.
 * Conversation starts go through startOnServer, which stores the server's chat and moves
 * currentChatId to the new chid.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import android.app.Activity
import android.database.ContentObserver
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.zoho.livechat.android.R
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase.MessageSyncType
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.utils.ChatPrefs
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.LogsUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import debug.DebugInfo
import helpers.TimeUtils
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import network.StoreSync
import results.ConversationDebugInfoFactory
import results.ConversationDebugInfoType
import results.SalesIQResult
import uploads.FileUploader

/**
 * The chat screen's state and work (ChatFragment gets it with ViewModelProvider(activity)): the
 * messages of the current chat, newest first, as the local store holds them ([messagesStateFlow],
 * refreshed whenever the store's messages change, whoever changed them); the syncs with the server
 * ([messagesSyncDataStateFlow]); the progress of file uploads ([messageDataTransferProgressStateFlow]);
 * the reply / edit state of the input; and the calls that add, send, retry, sync and update messages
 * and start, join or leave the conversation on the server.
 *
 * Work runs on Dispatchers.IO; callbacks given by the screen run on the main thread.
 */
class ChatViewModel : ViewModel() {

    /**
     * Built per view model. The transcript-sync and flow-message use cases wrap these same
     * repository instances.
     */
    private val messagesRepository = MessagesRepository()
    private val conversationsRepository = ConversationsRepository()
    private val syncMessagesTranscriptUseCase = SyncMessagesTranscriptUseCase(messagesRepository)
    private val getFlowMessageUseCase = GetFlowMessageUseCase(conversationsRepository)

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, including the long-lived
     * reload collector. onCleared cancels everything at once.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Volatile because it is written on scope's IO threads (initiateTriggerApi) and read on
     * whichever thread calls in.
     */
    @Volatile
    private var currentConversationId: String? = null

    /**
     * This can change under the screen: resolveCurrentChatId, startOnServer and initiateTriggerApi
     * move it to the server's chid after a re-key.
     */
    @Volatile
    private var currentChatId: String? = null

    /**
     * Each reload sets a freshly reversed list. Null clears the list while a different chat loads.
     */
    private val _messagesStateFlow = MutableStateFlow<List<Message>?>(null)

    /** The current chat's messages, newest first (position 0 of the reversed list). Null before a chat is set. */
    val messagesStateFlow: StateFlow<List<Message>?> = _messagesStateFlow.asStateFlow()

    /**
     * version goes up on every update, so collectors get a new value even when the other fields
     * match the last ones.
     */
    private val _messagesSyncDataStateFlow = MutableStateFlow(MessagesSyncData())

    /** The last sync with the server (or the visitor's new message the list should follow). */
    val messagesSyncDataStateFlow: StateFlow<MessagesSyncData> = _messagesSyncDataStateFlow.asStateFlow()

    /**
     * Mirrors MessagesUtil's map of transfers in flight, and is set again after each progress
     * change.
     */
    private val _messageDataTransferProgressStateFlow = MutableStateFlow<Map<String, Int>>(emptyMap())

    /** The uploads in flight: message id to the percentage sent. */
    val messageDataTransferProgressStateFlow: StateFlow<Map<String, Int>> = _messageDataTransferProgressStateFlow.asStateFlow()

    /** The unique id of the message the visitor is replying to (null: no reply in progress). */
    val replyMessageUId = MutableStateFlow<String?>(null)

    /** The message the visitor is editing (null: no edit in progress). */
    val currentEditMessage = MutableStateFlow<Message?>(null)

    /** The input's text from before an edit began, put back when the edit is cancelled. */
    val originalMessageContent = MutableStateFlow("")

    /** Whether a sync with the server has answered for the current chat since it was set. */
    @Volatile
    var isMessagesReceivedAfterFirstApi: Boolean = false
        /**
         * Set back to false only when a different chat is set, and set to true in launchSync.
         */
        private set

    /**
     * Per chat id: true once a sync reported no older messages. It is kept across chat switches
     * for the view model's lifetime and is fed into every MessagesSyncData.
     */
    private val allMessagesReceivedFromTop = ConcurrentHashMap<String, Boolean>()
    /**
     * Ids of messages whose upload should stop. upload's progress listener checks it on every
     * chunk. The set is synchronized because cancelMessageTransfer and the upload run on different
     * threads.
     */
    private val cancelledTransfers: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * addMessageAsync's stores still running, by message id: a send of that message waits for its store, and
     * a conversation start for those begun before it (its question may be among them).
     */
    private val pendingAdds = ConcurrentHashMap<String, Job>()
    /**
     * Serializes reloadMessages, so resolving the chat and publishing the list happen as one step
     * per reload and do not interleave with another reload.
     */
    private val reloadMutex = Mutex()

    /**
     * Read-held by each sync from its request until its messages are stored, and write-held by an edit or a
     * rating until its answer is stored, so that a sync answered before them cannot store the old text or
     * the rated card again. The calls under it block (no suspension), so the holding thread releases it.
     */
    private val serverMessagesLock = ReentrantReadWriteLock()
    /**
     * Capacity one with DROP_OLDEST: a burst of store changes during a reload collapses into one
     * pending request, and tryEmit never suspends the observer.
     */
    private val reloadRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * With a null handler, onChange runs on the thread that delivers the notification. It only
     * signals, and the collector does the work.
     */
    private val storeObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            reloadRequests.tryEmit(Unit)
        }
    }

    init {
        // One collector for the whole lifetime turns each request into a reload, one at a time. It
        // ends when scope is cancelled.
        scope.launch { reloadRequests.collect { reloadMessages() } }
        // notifyForDescendants is true, so a change to any message URI under the messages URI
        // triggers a reload. Without an application context no observer is registered, and the
        // list refreshes only through this class's own calls.
        MobilistenInitProvider.applicationContext()?.contentResolver
            ?.registerContentObserver(ZohoLDContract.Messages.CONTENT_URI, true, storeObserver)
    }

    override fun onCleared() {
        // The observer refers back to this view model, so it must be unregistered, or the resolver
        // would keep this view model alive after it is cleared.
        MobilistenInitProvider.applicationContext()?.contentResolver?.unregisterContentObserver(storeObserver)
        scope.cancel()
        super.onCleared()
    }

    /**
     * Makes the chat [chatId] (of the conversation [conversationId]) the current one and loads its stored
     * messages into [messagesStateFlow].
     */
    fun setAndRefreshCurrentConversationData(conversationId: String?, chatId: String?) {
        // Only a different chat resets the list and the first-sync flag. Setting the same chat
        // again keeps them and just reloads.
        if (chatId != currentChatId) {
            isMessagesReceivedAfterFirstApi = false
            _messagesStateFlow.value = null
        }
        currentConversationId = conversationId
        currentChatId = chatId
        // The reload is launched after both ids are set, so it reads the new chat.
        scope.launch { reloadMessages() }
    }

    /**
     * The current chat's id. A chat the server re-keyed (a "temp_chid" that got its real chid) is
     * followed through its conversation id.
     */
    private fun resolveCurrentChatId(): String? {
        val chatId = currentChatId
        // A chat id that is still stored is used as it is.
        if (chatId != null && conversationsRepository.getChat(chatId) != null) return chatId
        val byConversation = currentConversationId?.let { conversationsRepository.getChatByConversationId(it) }
        val rekeyed = byConversation?.chid
        // The conversation's chat is taken only when its chid differs and the old id has no
        // messages left. For example, if temp_chid is gone and the conversation now has chid 123,
        // the current chat becomes 123. If messages remain under the old id, the old id is kept.
        if (rekeyed != null && rekeyed != chatId && messagesRepository.getMessages(chatId).isEmpty()) {
            // Remembered, so later calls use the server's chid directly.
            currentChatId = rekeyed
            return rekeyed
        }
        return chatId
    }

    private suspend fun reloadMessages() = reloadMutex.withLock {
        // With no chat set, the list keeps its last value.
        val chatId = resolveCurrentChatId() ?: return@withLock
        // getMessages gives the oldest first, and asReversed gives a reversed view, so index 0 is
        // the newest message, as the list expects.
        _messagesStateFlow.value = messagesRepository.getMessages(chatId).asReversed()
    }

    /**
     * A chat counts as started on the server only when its visitorid is present and not empty.
     * Callers take null to mean the chat is not known there yet.
     */
    private fun serverIdOf(chat: SalesIQChat?): String? = chat?.visitorid?.takeIf { it.isNotEmpty() }

    /** Stores [message] and shows it (suspends until both are done). */
    suspend fun addMessage(message: Message) {
        // Switching to IO lets callers on the main thread suspend here. The reload after the save
        // makes the list show the stored message.
        withContext(Dispatchers.IO) {
            messagesRepository.saveMessage(message)
            reloadMessages()
        }
    }

    /**
     * Stores and shows [message] in the background. [isFromUser]: the visitor added it while the list
     * showed its newest message, so the list follows it. [onAdded] runs on the main thread once it is shown.
     */
    fun addMessageAsync(message: Message?, isFromUser: Boolean = false, onAdded: (() -> Unit)? = null) {
        // A null message is ignored: no job is recorded and onAdded never runs.
        message ?: return
        val job = scope.launch {
            addMessage(message)
            if (isFromUser) {
                // Marks the visitor's new message so the list scrolls to it. version is bumped so
                // the flow emits even when the previous value looked the same.
                _messagesSyncDataStateFlow.update {
                    it.copy(chatId = message.chatId, isNewMessage = true, version = it.version + 1)
                }
            }
            onAdded?.let { withContext(Dispatchers.Main) { it() } }
        }
        // Recorded so that sendMessage and startNewConversation can join this store before they
        // use the message.
        pendingAdds[message.id] = job
        // remove(key, job) drops only this job's entry, so a newer add with the same id keeps its
        // entry. If the job has already finished, the handler runs at once and no entry lingers.
        job.invokeOnCompletion { pendingAdds.remove(message.id, job) }
    }

    /** Stores and shows [message] before returning. */
    fun addMessageBlocking(message: Message?) {
        message ?: return
        // runBlocking blocks the calling thread until the store write and the reload finish, and
        // that includes the IO work when the caller is on the main thread.
        runBlocking { addMessage(message) }
    }

    /**
     * Stores [messages] one after another, [intervalMillis] apart, so each shows in turn (a form's
     * greeting, then its inline form).
     */
    fun syncMessagesAsync(messages: List<Message>, intervalMillis: Long) {
        // The messages are stored in list order, one coroutine for the whole batch. For example,
        // three messages 500 ms apart are stored at about 0, 500 and 1000 ms, plus store time. An
        // interval of 0 or less stores them back to back.
        scope.launch {
            messages.forEachIndexed { index, message ->
                if (index > 0 && intervalMillis > 0) delay(intervalMillis)
                addMessage(message)
            }
        }
    }

    /**
     * Sends a message of the chat [chatId] (on the server [visitorId]). The message stored under [tempId]
     * (added before) is sent; without one, it is made from the other arguments. A reply in progress
     * ([replyMessageUId]) makes it a reply to that message. A local file is uploaded. The stored message
     * is Sending meanwhile, then Sent with the server's copy, or Failure (retryable).
     */
    fun sendMessage(
        conversationId: String?,
        chatId: String,
        visitorId: String,
        content: String?,
        type: Message.Type,
        tempId: String,
        attachment: Message.Attachment?,
        extras: Message.Extras?,
        respondedMessage: Message.RespondedMessage?
    ) {
        // Read on the caller's thread before launching, so a reply state reset right after this
        // call does not lose the reply.
        val replyTo = replyMessageUId.value
        // Taken before launching. An add that already finished has left pendingAdds, so null means
        // there is nothing to wait for.
        val pendingAdd = pendingAdds[tempId]
        scope.launch {
            pendingAdd?.join()
            // When a stored copy exists, its attachment, extras and quoted reply are kept unless
            // this call supplies new ones.
            val stored = messagesRepository.findMessage(chatId, tempId)
            val repliedMessage = replyTo?.let { messagesRepository.findMessage(chatId, it) }
            val now = TimeUtils.getCurrentTimeMillis()
            // Without a stored copy, a new message is built under tempId with the visitor as
            // sender, stamped now.
            val base = stored ?: Message(
                conversationId = conversationId,
                visitorId = visitorId,
                chatId = chatId,
                messageType = type,
                status = Message.Status.Sending,
                id = tempId,
                time = now,
                sender = LiveChatUtil.getAnnonID(),
                displayName = LiveChatUtil.getVisitorName()
            )
            // The content always comes from the call, even when it is null. The other fields fall
            // back to the stored values, and an existing replyTo wins over the current reply
            // state.
            val message = base.copy(
                visitorId = visitorId,
                status = Message.Status.Sending,
                content = content,
                attachment = attachment ?: base.attachment,
                extras = extras ?: base.extras,
                respondedMessage = respondedMessage ?: base.respondedMessage,
                replyTo = base.replyTo ?: repliedMessage
            )
            // The reply state is cleared only if it still points at the message just quoted, so a
            // reply the visitor started meanwhile stays.
            if (repliedMessage != null && replyMessageUId.value == replyTo) replyMessageUId.value = null
            // Stored as Sending first so the list shows it. The reload after deliver shows
            // whatever status the send left in the store.
            addMessage(message)
            deliver(message, visitorId)
            reloadMessages()
        }
    }

    /**
     * Sends picked files together: each message (an attachment, its extras naming the whole batch) is
     * shown and uploaded in turn. When one fails, the rest are not sent and stay failed (retryable).
     */
    fun sendAllAsSingleMessage(conversationId: String?, chatId: String?, visitorId: String, messages: List<Message>) {
        // With no chat or an empty batch, nothing is stored or sent.
        chatId ?: return
        if (messages.isEmpty()) return
        scope.launch {
            val batch = messages.map {
                // Each message keeps its own conversation id when it has one, and every one is put
                // in the given chat as Sending.
                it.copy(chatId = chatId, conversationId = it.conversationId ?: conversationId, visitorId = visitorId, status = Message.Status.Sending)
            }
            // The whole batch is stored and shown before the first upload begins.
            messagesRepository.saveMessages(batch)
            reloadMessages()
            var failed = false
            for (message in batch) {
                // After the first failed delivery, the rest are stored as Failure without an
                // attempt. For example, with 3 files where the 2nd fails, the 1st is sent and the
                // 3rd is marked Failure.
                if (failed) {
                    messagesRepository.saveMessage(message.copy(status = Message.Status.Failure))
                    continue
                }
                failed = !deliver(message, visitorId)
            }
            reloadMessages()
        }
    }

    /**
     * Sends the failed [message] again; [onComplete] (main thread) gets whether it went out. A question
     * of a chat the server does not know yet starts the conversation with it.
     */
    fun retrySendingMessage(message: Message, onComplete: (Boolean) -> Unit) {
        scope.launch {
            // Looked up by uniqueID so the stored copy is the one retried. The message passed in
            // is used when nothing is stored.
            val stored = messagesRepository.findMessage(message.chatId, message.uniqueID) ?: message
            val chat = conversationsRepository.getChat(stored.chatId)
            // The chat's server id comes first. The message's own visitorId serves when the chat
            // is unknown or not started.
            val serverId = serverIdOf(chat) ?: stored.visitorId?.takeIf { it.isNotEmpty() }
            val sent = when {
                serverId != null -> {
                    val sending = stored.copy(status = Message.Status.Sending)
                    addMessage(sending)
                    deliver(sending, serverId)
                }
                // With no server id, a question starts the conversation, and the question goes
                // with the start. Any other message without a server id fails.
                chat != null && (stored.messageType == Message.Type.Question || stored.messageType == Message.Type.ReopenQuestion) ->
                    startOnServer(chat, stored, stored.content, chat.deptid, false, null, null).isSuccess()
                else -> false
            }
            reloadMessages()
            withContext(Dispatchers.Main) { onComplete(sent) }
        }
    }

    /** Sends or uploads the stored [message] to the chat [serverId]; true when the server took it. */
    private suspend fun deliver(message: Message, serverId: String): Boolean {
        val file = localFileOf(message)
        // A local file with no server fileId yet is uploaded. Once fileId is set, the message is
        // sent as data, even when the file is still on disk.
        if (file != null && message.attachment?.fileId == null) {
            return upload(message, serverId, file)
        }
        val replyTo = message.replyTo?.uniqueID
        // The question type wins over a reply. For example, a Question that has replyTo is sent as
        // "question", with the reply id still passed along.
        val type = when {
            message.messageType == Message.Type.Question || message.messageType == Message.Type.ReopenQuestion -> "question"
            replyTo != null -> "reply"
            else -> "text"
        }
        // Only a message that answers a prompt carries response parameters, and each value may be
        // null.
        val params = message.respondedMessage?.let { responded ->
            mapOf(
                "response_type" to responded.type?.name,
                "response_id" to responded.id,
                "response_value" to responded.value?.toString()
            )
        }
        return messagesRepository.sendMessage(serverId, message, type, replyTo, params).isSuccess()
    }

    private fun localFileOf(message: Message): File? {
        // The first path that is not null wins: extras.localFilePath, then extras.localPath, then
        // attachment.localPath. If that path is not an existing file, no file is returned, even
        // when a later path exists.
        val path = message.extras?.localFilePath ?: message.extras?.localPath ?: message.attachment?.localPath
        return path?.let { File(it) }?.takeIf { it.isFile }
    }

    /**
     * Uploads the file of [message] (FileUploader); its progress goes to [messageDataTransferProgressStateFlow].
     * A transfer cancelled meanwhile ([cancelMessageTransfer]) stops at its next chunk and fails.
     */
    private suspend fun upload(message: Message, serverId: String, file: File): Boolean {
        val messageId = message.id
        // A cancel left over from an earlier attempt is cleared, so a retry is not stopped at
        // once.
        cancelledTransfers.remove(messageId)
        // 0% is published before the first chunk, so the row shows progress straight away.
        setProgress(messageId, 0)
        val type = (message.extras?.uploadFileType ?: UploadFileType.Attachment).name
        // The callback only logs answers outside the 2xx range. Success is judged afterwards from
        // the stored message.
        val uploader = FileUploader(type, serverId, file.path, message.chatId, message.uniqueID) { _, code, text ->
            if (code !in 200..299) LiveChatUtil.log("Upload of $messageId failed: $code $text")
        }
        // Throwing here aborts the transfer at the next chunk after a cancel. Percent uses integer
        // division, for example 512 of 2048 bytes gives 25. A total of 0 leaves the last value.
        uploader.progressListener = { sent, total ->
            if (cancelledTransfers.contains(messageId)) throw IOException("Upload cancelled")
            if (total > 0) setProgress(messageId, (sent * 100 / total).toInt())
        }
        try {
            // Waits until the upload's work is done.
            uploader.upload().join()
        } finally {
            // Runs even when the upload throws, so no stale progress bar stays on the row.
            clearProgress(messageId)
        }
        // remove both reads the cancel flag and clears it, so it does not touch the next attempt.
        val cancelled = cancelledTransfers.remove(messageId)
        val stored = messagesRepository.findMessage(message.chatId, message.uniqueID)
        // Success is read from the store: the message must be Sent and the transfer not cancelled.
        return !cancelled && stored?.status == Message.Status.Sent
    }

    /**
     * Progress is kept in MessagesUtil, and the flow is republished from its whole in-flight map.
     */
    private fun setProgress(messageId: String, percent: Int) {
        MessagesUtil.setTransferProgress(messageId, percent)
        _messageDataTransferProgressStateFlow.value = MessagesUtil.transfersInFlight()
    }

    private fun clearProgress(messageId: String) {
        MessagesUtil.clearTransferProgress(messageId)
        _messageDataTransferProgressStateFlow.value = MessagesUtil.transfersInFlight()
    }

    /** Stops the upload of the message [messageId] of [chatId]; the message fails (retryable). */
    fun cancelMessageTransfer(chatId: String, messageId: String) {
        scope.launch {
            // Only a transfer that is running is flagged, so no flag is left behind for a message
            // that is not uploading.
            if (MessagesUtil.transfersInFlight().containsKey(messageId)) cancelledTransfers.add(messageId)
            clearProgress(messageId)
            messagesRepository.findMessage(chatId, messageId)?.let {
                // Only a message still Sending is marked Failure. One that is already Sent or
                // failed is left as it is.
                if (it.status == Message.Status.Sending) messagesRepository.saveMessage(it.copy(status = Message.Status.Failure))
            }
            reloadMessages()
        }
    }

    /** Edits the visitor's sent [message] to [text] on the server; the stored message takes the answer. */
    fun editMessage(message: Message, text: String) {
        scope.launch {
            // Under the write lock, no sync can sit between its request and its store while the
            // edit's answer is stored. A chat not started on the server skips the edit and only
            // reloads.
            serverIdOf(conversationsRepository.getChat(message.chatId))?.let { serverMessagesLock.write { messagesRepository.editMessage(it, message, text) } }
            reloadMessages()
        }
    }

    /** Deletes every message of [type] in [chatId]. */
    fun deleteMessage(chatId: String, type: Message.Type) {
        scope.launch {
            // Every stored message of the type is removed, for example every Feedback card of the
            // chat.
            messagesRepository.deleteMessages(chatId) { it.messageType == type }
            reloadMessages()
        }
    }

    /** Deletes the feedback cards of [chatId] older than [FEEDBACK_CARD_LIFETIME_MILLIS]. */
    fun deleteFeedbackCardsIfExpired(chatId: String) {
        scope.launch {
            val now = TimeUtils.getCurrentTimeMillis()
            messagesRepository.deleteMessages(chatId) {
                // A card expires once it was added more than a day ago. For example, a card from
                // 25 hours back is deleted and one from 23 hours back is kept.
                it.messageType == Message.Type.Feedback && it.time + FEEDBACK_CARD_LIFETIME_MILLIS < now
            }
            reloadMessages()
        }
    }

    /** Sets the status of the message [tempMsgId] of [chid]. */
    fun updateMessageStatus(chid: String, tempMsgId: String, status: Message.Status) {
        scope.launch {
            // A message that is not found is ignored, and the reload still runs.
            messagesRepository.findMessage(chid, tempMsgId)?.let { messagesRepository.saveMessage(it.copy(status = status)) }
            reloadMessages()
        }
    }

    /** Replaces the extras of the current chat's message [messageId]. */
    fun updateMessageExtras(messageId: String, extras: Message.Extras?) {
        // The chat id is taken at call time, so the update goes to the chat that was current when
        // it was requested.
        val chatId = currentChatId ?: return
        scope.launch {
            messagesRepository.findMessage(chatId, messageId)?.let { messagesRepository.saveMessage(it.copy(extras = extras)) }
            reloadMessages()
        }
    }

    /**
     * The current chat's form message (the newest one asking a form question): replaced by [message], or
     * removed when [message] is null.
     */
    fun updateFormMessage(message: Message?) {
        val chatId = currentChatId ?: return
        scope.launch {
            if (message == null) {
                // getMessages gives the oldest first, so lastOrNull finds the newest form message.
                // A message counts as a form by its meta flag or the InlineForm type.
                messagesRepository.getMessages(chatId).lastOrNull { isFormMessage(it) }
                    ?.let { messagesRepository.deleteMessage(chatId, it.uniqueID) }
            } else {
                // A replacement is saved as given, and nothing is deleted on this path.
                messagesRepository.saveMessage(message)
            }
            reloadMessages()
        }
    }

    private fun isFormMessage(message: Message): Boolean =
        message.meta?.isFormMessage == true || message.messageType == Message.Type.InlineForm

    /**
     * Tells the server the visitor read the chat up to the message [uniqueID] (server chat [visitorId]);
     * the stored messages of others up to it are marked read.
     */
    fun readMessage(visitorId: String, uniqueID: String) {
        scope.launch {
            // Nothing changes locally unless the server accepted the read.
            if (!messagesRepository.read(visitorId, uniqueID).isSuccess()) return@launch
            val chatId = currentChatId ?: return@launch
            val messages = messagesRepository.getMessages(chatId)
            // A target that is not stored in the current chat ends the call without marking
            // anything.
            val target = messages.firstOrNull { it.uniqueID == uniqueID } ?: return@launch
            val visitor = LiveChatUtil.getAnnonID()
            // Compared by sortTime, so every unread message up to and including the target is
            // marked, unless the visitor sent it. For example, operator messages at t=1, 2 and 3
            // with the target at t=2 mark 1 and 2.
            messages.filter { it.sortTime <= target.sortTime && !it.isRead && it.sender != visitor }
                .forEach { messagesRepository.saveMessage(it.copy(isRead = true)) }
            reloadMessages()
        }
    }

    /**
     * Records the rating the visitor chose on the feedback card [message] (its content) for the chat
     * [chatId]; the answered card leaves the list. A failure is told with a toast and keeps the card.
     */
    fun rateMessage(chatId: String, message: Message) {
        scope.launch {
            // The card's content is the rating. A blank or missing one sends nothing, and the same
            // happens for a chat that is not started.
            val rating = message.content?.takeIf { it.isNotBlank() } ?: return@launch
            val serverId = serverIdOf(conversationsRepository.getChat(chatId)) ?: return@launch
            // The write lock is held over the request and the delete, so a sync running alongside
            // cannot store the card again after it is removed.
            val rated = serverMessagesLock.write {
                messagesRepository.rate(serverId, message.uniqueID, rating, null).isSuccess()
                    .also { if (it) messagesRepository.deleteMessage(chatId, message.uniqueID) }
            }
            if (rated) {
                reloadMessages()
            } else {
                // There is no reload on failure, and the card stays as stored.
                MobilistenUtil.showToast(R.string.mobilisten_general_failure_error)
            }
        }
    }

    /**
     * Keeps [draft] as the current chat's draft. While the chat's pre-chat form runs (no server chat yet),
     * it is also kept as the form's draft, for [loadDraftIntoConversation].
     */
    fun saveDraft(draft: String?) {
        // The chat id is taken at call time, so the draft goes to the chat it was typed in.
        val chatId = currentChatId ?: return
        scope.launch {
            // A chat that is not stored drops the draft.
            val chat = conversationsRepository.getChat(chatId) ?: return@launch
            chat.draft = draft
            conversationsRepository.saveChat(chat)
            // Kept as a form draft only before the chat exists on the server and while a form
            // context runs.
            if (serverIdOf(chat) == null && LiveChatUtil.isFormContextStarted()) {
                conversationsRepository.saveFormDraft(chatId, draft)
            }
        }
    }

    /** Puts the draft typed while the current chat's form ran back into the conversation, and refreshes the screen. */
    fun loadDraftIntoConversation() {
        ConversationsHelper.loadDraftIntoConversation(currentChatId ?: return)
    }

    /** Syncs up to the message [targetUniqueId] (a reply's quoted message): older pages until it is stored. */
    fun syncMessagesTranscript(
        convID: String?,
        visitorId: String?,
        chid: String,
        rchatId: String?,
        targetUniqueId: String?,
        messageSyncType: MessageSyncType,
        onComplete: (Boolean) -> Unit
    ) {
        // The server id is visitorId, else convID, and launchSync falls back to the chat id. There
        // is no anchor; the target's uniqueID drives the paging.
        launchSync(chid, visitorId ?: convID, messageSyncType, null, false, targetUniqueId, false, false, true, onComplete)
    }

    /** Syncs the chat's newest messages ([syncType] Bottom); [isInitialSync] fetches the latest page. */
    fun syncMessagesTranscript(
        convID: String?,
        visitorId: String?,
        chatId: String,
        rchatId: String?,
        highlightMessage: Boolean,
        isInitialSync: Boolean,
        syncType: MessageSyncType
    ) {
        // No anchor time, so the newest page is asked for, with no target.
        launchSync(chatId, visitorId ?: convID, syncType, null, false, null, isInitialSync, highlightMessage, true, null)
    }

    /** Loads the page older than [fromTime] (the load-more row's message); [isAtLeast] includes that message. */
    fun syncMessagesTranscript(
        convID: String?,
        visitorId: String?,
        chatId: String,
        rchatId: String?,
        fromTime: Long?,
        isAtLeast: Boolean,
        messageSyncType: MessageSyncType
    ) {
        // isAtLeast both includes the anchor message and asks for it to be highlighted.
        launchSync(chatId, visitorId ?: convID, messageSyncType, fromTime, isAtLeast, null, false, isAtLeast, true, null)
    }

    /**
     * Loads the page older than [anchorTime] (the oldest message shown). Without [isToHitApi]
     * (a message is being sent) only the stored messages are shown again.
     */
    fun syncMessagesTranscript(
        convID: String?,
        visitorId: String?,
        chatId: String,
        rchatId: String?,
        anchorTime: Long?,
        highlightMessage: Boolean,
        isToHitApi: Boolean,
        type: MessageSyncType
    ) {
        // When isToHitApi is false, the request is skipped. launchSync still reloads and publishes
        // a successful sync of zero messages.
        launchSync(chatId, visitorId ?: convID, type, anchorTime, false, null, false, highlightMessage, isToHitApi, null)
    }

    private fun launchSync(
        chatId: String,
        serverId: String?,
        syncType: MessageSyncType,
        anchorTime: Long?,
        includeAnchor: Boolean,
        targetUniqueId: String?,
        isInitialSync: Boolean,
        highlightMessage: Boolean,
        hitApi: Boolean,
        onComplete: ((Boolean) -> Unit)?
    ) {
        scope.launch {
            // The read lock spans the request and its storing. Many syncs can hold it at once,
            // while edits and ratings wait for them, and the reverse.
            val result: SalesIQResult<SyncMessagesTranscriptUseCase.SyncResult>? = if (hitApi) {
                serverMessagesLock.read {
                    syncMessagesTranscriptUseCase(
                        chatId, serverId ?: chatId, syncType, anchorTime, includeAnchor, targetUniqueId, isInitialSync
                    )
                }
            } else null
            val synced = result?.data
            // Only a result that says whether older pages exist updates the chat's flag. For
            // example, hasOlderMessages false sets true here.
            synced?.hasOlderMessages?.let { allMessagesReceivedFromTop[chatId] = !it }
            // Only a sync of the chat still current sets the flag, so a sync for a chat left
            // meanwhile does not.
            if (synced != null && chatId == currentChatId) isMessagesReceivedAfterFirstApi = true
            reloadMessages()
            // A new value is built rather than copied, so fields left out, such as the new-message
            // mark, go back to their defaults. version still counts up from the previous value.
            _messagesSyncDataStateFlow.update {
                MessagesSyncData(
                    chatId = chatId,
                    syncType = syncType,
                    isSuccess = result == null || result.isSuccess(),
                    syncedCount = synced?.syncedCount ?: 0,
                    highlightMessage = highlightMessage,
                    allMessagesReceivedFromTop = allMessagesReceivedFromTop[chatId],
                    version = it.version + 1
                )
            }
            onComplete?.let {
                // ScrollToMessage succeeds only when the target was found. Other types need only a
                // result.
                val success = synced != null && (syncType != MessageSyncType.ScrollToMessage || synced.targetFound)
                withContext(Dispatchers.Main) { it(success) }
            }
        }
    }

    /** Joins the open chat [chatId] on the server ([visitorId]), once per process. */
    fun join(chatId: String, visitorId: String) {
        scope.launch {
            // Waits for the join so that the reload shows what the join stored.
            ConversationsHelper.join(chatId, visitorId).join()
            reloadMessages()
        }
    }

    /**
     * Starts the stored conversation [conversationId] on the server with its question, for the department
     * [departmentId]. [status] 6 (proactive) starts it as a proactive chat; a bot already attending it
     * locally ([isBotAttender], [attenderId]) is asked to attend it again. The chat then carries the server's
     * ids (a temporary chid is replaced) and the question its answer; a failure leaves the question failed.
     */
    fun startNewConversation(
        conversationId: String?,
        departmentId: String,
        status: Int,
        attenderEmail: String?,
        attenderId: String?,
        isBotAttender: Boolean
    ) {
        // A snapshot of the adds running now. Adds begun after this call are not waited for.
        val pending = pendingAdds.values.toList()
        scope.launch {
            pending.forEach { it.join() }
            // Falls back to the current chat. With neither found nothing happens, and the start
            // callback is never invoked.
            val chat = conversationsRepository.getChatByConversationId(conversationId)
                ?: conversationsRepository.getChat(currentChatId) ?: return@launch
            val question = questionOf(chat.chid)
            // A bot id is used only for a bot attender with a non-empty id.
            val botId = attenderId?.takeIf { isBotAttender && it.isNotEmpty() }
            val started = startOnServer(
                chat, question, question?.content ?: chat.question, departmentId,
                status == SalesIQChat.STATUS_PROACTIVE, botId, attenderEmail
            )
            // The failure is only logged here. startOnServer has already stored the question as
            // Failure.
            if (!started.isSuccess()) LiveChatUtil.log("Starting conversation $conversationId failed: ${started.getError()?.message}")
            // The host's ConversationsHelper.startChat callback, kept under the chat's acknowledgement key (its chid), completes.
            ConversationsHelper.invokeStartChatCallback(chat.chid, started.data?.let { ConversationDebugInfoFactory.success(LiveChatUtil.getVisitorChatObject(it)) }
                ?: ConversationDebugInfoFactory.failure(when (started.getError()?.code) {
                    // The error code picks the callback's failure type: the no-connection code
                    // gives NO_INTERNET_CONNECTION, HTTP 409 gives CHAT_ALREADY_EXISTS, and
                    // anything else, including no error, gives SDK_UNAVAILABLE.
                    SalesIQConstants.Error.Codes.NO_INTERNET_CONNECTION.code -> ConversationDebugInfoType.NO_INTERNET_CONNECTION
                    HttpURLConnection.HTTP_CONFLICT -> ConversationDebugInfoType.CHAT_ALREADY_EXISTS
                    else -> ConversationDebugInfoType.SDK_UNAVAILABLE
                }))
        }
    }

    /**
     * Starts [chat] on the server with [questionText] (the stored [question], kept Sending meanwhile).
     * The answer is stored: the chat re-keyed to the server's chid, the question Sent; the screen is told.
     */
    private suspend fun startOnServer(
        chat: SalesIQChat,
        question: Message?,
        questionText: String?,
        departmentId: String?,
        proactive: Boolean,
        botId: String?,
        attenderEmail: String?
    ): SalesIQResult<SalesIQChat> {
        // The question shows Sending for as long as the request runs.
        question?.let { addMessage(it.copy(status = Message.Status.Sending)) }
        val oldChid = chat.chid
        // The question's uniqueID goes with it. trigger is set exactly when a bot is asked to
        // attend.
        val result = conversationsRepository.startConversation(
            oldChid, chat.convID, questionText, departmentId ?: chat.deptid, chat.departmentName,
            question?.uniqueID, proactive = proactive, trigger = botId != null, botId = botId
        )
        val started = result.data
        if (started == null) {
            question?.let { addMessage(it.copy(status = Message.Status.Failure)) }
            // The failure passes the repository's error on unchanged.
            return SalesIQResult.failure(result.getError()!!)
        }
        // The server's chat is stored in place of the one under oldChid, and the returned chat's
        // chid is used from here on.
        val stored = StoreSync.applyChat(started.chat, oldChid)
        // A bot asked to attend is recorded locally when the server's answer names no attender.
        if (stored.attenderid.isNullOrEmpty() && botId != null) {
            stored.attenderid = botId
            stored.attenderEmail = attenderEmail
            conversationsRepository.saveChat(stored)
        }
        // The server's copy of the question, when returned, is stored under the new chid.
        started.message?.let { StoreSync.applyMessage(it, stored.chid) }
        // The screen moves to the new chid only if it still shows this chat.
        if (currentChatId == oldChid) currentChatId = stored.chid
        // Both chids are passed, so listeners on either one can update.
        ConversationsHelper.sendRefreshChatBroadcast(stored.chid, oldChid)
        reloadMessages()
        return SalesIQResult.success(stored)
    }

    /**
     * Leaves the chat as missed (its department is offline): a chat the server does not know yet is
     * started with [question] first, so the missed chat reaches the operators. The stored chat is missed
     * (status 3) whatever the server answered; a failure is told on [activity].
     */
    fun leaveAsMissedConversation(chatId: String?, conversationId: String?, departmentId: String, question: String?, activity: Activity?) {
        scope.launch {
            var chat = conversationsRepository.getChat(chatId)
                ?: conversationsRepository.getChatByConversationId(conversationId) ?: return@launch
            var success = true
            // A chat not started on the server is started first. A failed start skips the leave,
            // but the chat is still marked missed.
            if (serverIdOf(chat) == null) {
                val started = startOnServer(chat, questionOf(chat.chid), question ?: chat.question, departmentId, false, null, null)
                chat = started.data ?: chat
                success = started.isSuccess()
            }
            val serverId = serverIdOf(chat)
            // The leave needs a successful start, when one was needed, and a server id.
            if (success && serverId != null) {
                val missed = conversationsRepository.leaveAsMissed(chat.chid, serverId)
                chat = missed.data ?: chat
                success = missed.isSuccess()
            }
            // Set after whatever the server answered, so the stored chat is missed even when a
            // call failed.
            chat.status = SalesIQChat.STATUS_MISSED
            conversationsRepository.saveChat(chat)
            ConversationsHelper.sendRefreshChatBroadcast(chat.chid)
            reloadMessages()
            // The toast needs an activity that is not finishing. Without one, the failure goes
            // untold.
            if (!success && activity != null && !activity.isFinishing) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(activity, R.string.mobilisten_general_failure_error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Asks the server to start the waiting triggered chat [conversationId] (its acknowledgement key) with
     * its bot (UtsHelper's waiting chat details; the widget-interaction bot for [isWidgetInteraction]).
     * The started chat is stored as a triggered chat and answered.
     */
    suspend fun initiateTriggerApi(conversationId: String, isWidgetInteraction: Boolean): SalesIQResult<SalesIQChat> =
        withContext(Dispatchers.IO) {
            val details = UtsHelper.getWaitingChatDetails(conversationId)
            // The waiting chat's own bot comes first. Only a widget interaction falls back to the
            // widget_interaction bot of its department.
            val botId = details?.botId
                ?: if (isWidgetInteraction) UTSUtil.getBot("widget_interaction", details?.departmentName)?.id else null
            // Without a bot, no request is made.
            if (botId == null) {
                return@withContext SalesIQResult.failure(SalesIQConstants.Error.Codes.GENERAL_ERROR.code, "No bot to start the chat with")
            }
            // The key may be a chid or a conversation id, so both lookups are tried.
            val local = conversationsRepository.getChat(conversationId) ?: conversationsRepository.getChatByConversationId(conversationId)
            val departmentName = details?.departmentName ?: local?.departmentName
            // Without a stored chat, the key itself serves as the chid. No question text is sent.
            val result = conversationsRepository.startConversation(
                local?.chid ?: conversationId, conversationId, null, DepartmentsUtil.getDepartmentId(departmentName),
                departmentName, null, trigger = true, botId = botId
            )
            val started = result.data ?: return@withContext SalesIQResult.failure(result.getError()!!)
            // Stored in place of the chat kept under the old key.
            val chat = StoreSync.applyChat(started.chat, local?.chid ?: conversationId)
            chat.setTriggeredChat(true)
            conversationsRepository.saveChat(chat)
            started.message?.let { StoreSync.applyMessage(it, chat.chid) }
            UtsHelper.removeWaitingChatDetails(conversationId)
            // The active key is cleared only if it was this chat's, so another waiting chat's key
            // stays.
            if (UtsHelper.getActiveAcknowledgementKey() == conversationId) UtsHelper.setActiveAcknowledgementKey(null)
            // The screen moves to the started chat only if it was showing it under the old key.
            if (currentConversationId == conversationId || currentChatId == conversationId) {
                currentConversationId = chat.convID
                currentChatId = chat.chid
            }
            ConversationsHelper.sendRefreshChatBroadcast(chat.chid, conversationId)
            reloadMessages()
            SalesIQResult.success(chat)
        }

    /** The title shown for [chid] at the flow step [type] (e.g. waiting for an operator). */
    fun getStatusMessage(chid: String?, type: GetFlowMessageUseCase.Type): String? = getFlowMessageUseCase(chid, type).data

    /** The question (newest message of type Question or ReopenQuestion) stored in [chid]. */
    suspend fun getQuestion(chid: String?): Message? = withContext(Dispatchers.IO) { questionOf(chid) }

    /** [getQuestion], on the calling thread. */
    fun getQuestionBlocking(chid: String?): Message? = questionOf(chid)

    /**
     * getMessages gives the oldest first, so lastOrNull returns the newest question.
     */
    private fun questionOf(chid: String?): Message? =
        messagesRepository.getMessages(chid).lastOrNull { it.messageType == Message.Type.Question || it.messageType == Message.Type.ReopenQuestion }

    /** The oldest stored message of the chat [chatId] (else of the conversation [conversationId]). */
    suspend fun getFirstMessage(conversationId: String?, chatId: String?): Message? = withContext(Dispatchers.IO) {
        // Typing rows are skipped. The list is oldest first, so firstOrNull is the oldest real
        // message.
        messagesOf(conversationId, chatId).firstOrNull { it.isTyping != true }
    }

    /** The newest stored message of the chat [chatId] (else of the conversation [conversationId]). */
    suspend fun getLastMessage(conversationId: String?, chatId: String?): Message? = withContext(Dispatchers.IO) {
        messagesOf(conversationId, chatId).lastOrNull { it.isTyping != true }
    }

    private fun messagesOf(conversationId: String?, chatId: String?): List<Message> {
        // chatId wins. The conversation id is looked up only when chatId is null.
        val chid = chatId ?: conversationsRepository.getChatByConversationId(conversationId)?.chid
        return messagesRepository.getMessages(chid)
    }

    /** Hands [callback] (main thread) the current chat's newest message from an operator or bot. */
    fun getLastOperatorMessage(callback: (Message?) -> Unit) {
        scope.launch {
            val visitor = LiveChatUtil.getAnnonID()
            // Any sender other than the visitor's own id counts, operators and bots alike, and
            // typing rows are skipped.
            val message = currentChatId?.let { chatId ->
                messagesRepository.getMessages(chatId).lastOrNull { it.sender != visitor && it.isTyping != true }
            }
            withContext(Dispatchers.Main) { callback(message) }
        }
    }

    /** The position of the message with [id] in [messagesStateFlow], or -1. */
    fun getMessagePositionById(id: String?): Int = _messagesStateFlow.value?.indexOfFirst { it.id == id } ?: -1

    /** The position of the message with [uniqueID] in [messagesStateFlow], or -1. */
    fun getMessagePositionUID(uniqueID: String?): Int = _messagesStateFlow.value?.indexOfFirst { it.uniqueID == uniqueID } ?: -1

    /**
     * Whether the message action is offered: replying, editing and deleting need the server's
     * edit-and-reply setting; editing and deleting also a chat that has not ended.
     */
    fun isActionEnabled(action: MessageAction): Boolean {
        // With the setting off, no action is offered, reply included.
        if (!ChatPrefs.isEnableEditAndReplyMessage()) return false
        if (action == MessageAction.Reply) return true
        // An unknown chat has a null status, and it counts as not ended.
        val status = conversationsRepository.getChat(currentChatId)?.status
        return status != SalesIQChat.STATUS_MISSED && status != SalesIQChat.STATUS_CLOSED
    }

    /**
     * Hands [callback] (main thread) whether another chat may not be opened: multiple chats are disabled
     * and a chat other than the current one is still open.
     */
    fun isMultipleChatRestrictedAsync(callback: (Boolean) -> Unit) {
        scope.launch {
            val current = currentChatId
            // Any open chat other than the current one restricts. For example, with multiple chats
            // disabled and chats A and B open while A is shown, B restricts.
            val restricted = LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.getAllOpenChatIds().any { it != current }
            withContext(Dispatchers.Main) { callback(restricted) }
        }
    }

    /** Ends a reply or edit in progress. */
    fun resetMessageActionState() {
        // All three are cleared together, so the next edit saves its own original text.
        replyMessageUId.value = null
        currentEditMessage.value = null
        originalMessageContent.value = ""
    }

    /** Writes [details] to the library's log, with the current chat. */
    fun logDebugInfo(details: DebugInfo.Details) {
        // Logged at debug level with the chat id current at the call, which prints as null when no
        // chat is set.
        LogsUtil.addLog(Log.DEBUG, "chat=$currentChatId ${details.values}")
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, as used by deleteFeedbackCardsIfExpired.
     */
    companion object {
        /** How long a feedback card stays offered after it was added. */
        const val FEEDBACK_CARD_LIFETIME_MILLIS = 24L * 60 * 60 * 1000
    }
}
