/*
 * Runs one kind of transcript sync per call and reports it as a SyncResult inside a SalesIQResult.
 * Every kind goes through MessagesRepository.syncTranscript with a from/to time window. Bottom
 * fills from, Top and LoadMore fill to, and ScrollToMessage pages backwards by moving to back to
 * the start of each fetched page. Repository failures are carried over by the private map helper.
 * Only ScrollToMessage can also fail on its own, when no target is given.
 */
package com.zoho.livechat.android.modules.messages.domain.usecases

import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import results.SalesIQResult

/**
 * Brings the server's stored messages of one chat into the local store, one kind of sync at a time
 * ([MessageSyncType]). The result tells how many server messages were stored and whether the server
 * holds older messages than those now stored.
 */
class SyncMessagesTranscriptUseCase(
    private val messagesRepository: MessagesRepository = MessagesRepository()
) {

    enum class MessageSyncType {
        /** The newest messages: those after the newest one synced before, or the latest page the first time. */
        Bottom,

        /** The page of messages older than the oldest one the list shows (scrolled to its top). */
        Top,

        /** The page of messages older than a given message (the load-more row). */
        LoadMore,

        /** Older pages, one after another, until a given message is stored (or the transcript's start). */
        ScrollToMessage
    }

    data class SyncResult(
        val syncType: MessageSyncType,
        /** Server messages stored by this sync. */
        val syncedCount: Int,
        /** The server holds messages older than the ones this sync reached. Null when the sync did not say. */
        val hasOlderMessages: Boolean?,
        /** For [MessageSyncType.ScrollToMessage]: the message looked for is stored now. */
        val targetFound: Boolean = false
    )

    /**
     * @param chatId the local chid the messages are stored under
     * @param serverId the chat's id on the server (its visitor chat id, or else the chid)
     * @param anchorTime [MessageSyncType.Top]/[MessageSyncType.LoadMore]: the time of the oldest message held
     *   (older ones are fetched); [MessageSyncType.ScrollToMessage]: where paging starts (null: the oldest stored)
     * @param includeAnchor the message at [anchorTime] itself is fetched too (a load-more "at least" this message)
     * @param targetUniqueId [MessageSyncType.ScrollToMessage]: the message looked for
     * @param isInitialSync [MessageSyncType.Bottom]: the latest page is fetched whatever was synced before
     */
    operator fun invoke(
        chatId: String,
        serverId: String,
        syncType: MessageSyncType,
        anchorTime: Long? = null,
        includeAnchor: Boolean = false,
        targetUniqueId: String? = null,
        isInitialSync: Boolean = false
    ): SalesIQResult<SyncResult> = when (syncType) {
        MessageSyncType.Bottom -> {
            // Without isInitialSync the window starts at the newest time already synced; when that
            // lookup gives null, from is null and the call acts as an initial sync.
            val from = if (isInitialSync) null else messagesRepository.getNewestSyncedTime(chatId)
            messagesRepository.syncTranscript(chatId, serverId, from, null).map { transcript ->
                // A page fetched from a time says nothing about older messages.
                SyncResult(syncType, transcript.messages.size, if (from == null) transcript.hasMore else null)
            }
        }
        MessageSyncType.Top, MessageSyncType.LoadMore -> {
            // includeAnchor moves the bound one unit later, so anchor 1000 becomes 1001 and a
            // message at exactly 1000 falls inside the window; a null anchor leaves to null.
            val to = anchorTime?.let { if (includeAnchor) it + 1 else it }
            messagesRepository.syncTranscript(chatId, serverId, null, to).map { transcript ->
                SyncResult(syncType, transcript.messages.size, transcript.hasMore)
            }
        }
        MessageSyncType.ScrollToMessage -> scrollToMessage(chatId, serverId, anchorTime, targetUniqueId)
    }

    private fun scrollToMessage(chatId: String, serverId: String, startTime: Long?, targetUniqueId: String?): SalesIQResult<SyncResult> {
        // A missing or empty target fails at once with GENERAL_ERROR, before any repository call.
        if (targetUniqueId.isNullOrEmpty()) {
            return SalesIQResult.failure(SalesIQConstants.Error.Codes.GENERAL_ERROR.code, "No message to scroll to")
        }
        var synced = 0
        // With no start time, paging begins at the server time of the first stored message; if
        // nothing is stored, to stays null and the first page fetched is the latest one.
        var to = startTime ?: messagesRepository.getMessages(chatId).firstOrNull()?.serverTime
        // At most MAX_PAGES fetches. The local store is checked before each one, so a target
        // already stored costs no network call.
        repeat(MAX_PAGES) {
            if (messagesRepository.findMessage(chatId, targetUniqueId) != null) {
                return SalesIQResult.success(SyncResult(MessageSyncType.ScrollToMessage, synced, null, targetFound = true))
            }
            val page = messagesRepository.syncTranscript(chatId, serverId, null, to)
            // A failed page ends the whole scroll with that page's error, and the count of earlier
            // pages is not reported.
            val transcript = page.data ?: return SalesIQResult.failure(page.getError()!!)
            synced += transcript.messages.size
            // An empty page means the server has nothing older, so hasOlderMessages is false.
            if (transcript.messages.isEmpty()) {
                return SalesIQResult.success(SyncResult(MessageSyncType.ScrollToMessage, synced, false, targetFound = false))
            }
            // The next window ends at the time of this page's first message.
            to = transcript.messages.first().time
            // The server says no more pages: one last local lookup decides targetFound.
            if (!transcript.hasMore) {
                val found = messagesRepository.findMessage(chatId, targetUniqueId) != null
                return SalesIQResult.success(SyncResult(MessageSyncType.ScrollToMessage, synced, false, targetFound = found))
            }
        }
        // All pages were used while the server still held more, so hasOlderMessages is true;
        // targetFound tells whether the last page brought the target.
        val found = messagesRepository.findMessage(chatId, targetUniqueId) != null
        return SalesIQResult.success(SyncResult(MessageSyncType.ScrollToMessage, synced, true, targetFound = found))
    }

    private inline fun <T, R> SalesIQResult<T>.map(transform: (T) -> R): SalesIQResult<R> {
        val value = data
        // A success with null data is treated as a failure too; either way the error is taken from
        // the original result.
        return if (isSuccess() && value != null) SalesIQResult.success(transform(value)) else SalesIQResult.failure(getError()!!)
    }

    companion object {
        /** How many pages a scroll to a message fetches at most. */
        const val MAX_PAGES = 20
    }
}
