package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase

/**
 * The state of the last sync of a chat's messages with the server (ChatViewModel.messagesSyncDataStateFlow).
 * Each sync, and each message the visitor adds while the list shows its newest message, gives a new
 * value ([version] counts them), so the screen hears of every one.
 */
data class MessagesSyncData(
    val chatId: String? = null,
    val syncType: SyncMessagesTranscriptUseCase.MessageSyncType? = null,
    val isSuccess: Boolean = false,
    /** Server messages the sync stored. */
    val syncedCount: Int = 0,
    /** The chat's messages are to be highlighted (a chat whose pre-chat form runs, status 7). */
    val highlightMessage: Boolean = false,
    /** Not a sync: the visitor added a message while the list showed its newest one. */
    val isNewMessage: Boolean = false,
    private val allMessagesReceivedFromTop: Boolean? = null,
    val version: Long = 0L
) {
    /** Whether the chat's oldest messages are stored already (null while no sync has told). */
    fun isAllMessagesReceivedFromTop(): Boolean? = allMessagesReceivedFromTop
}
