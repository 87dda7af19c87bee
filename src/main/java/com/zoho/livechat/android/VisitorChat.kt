/*
 * Copies a stored chat into an immutable value for the host. from() requires the chat id, copies
 * the other fields as they are and keeps only the content of the last message. statusOf turns the
 * stored number into a ChatStatus. Being a data class, two copies with the same fields are equal.
 */
package com.zoho.livechat.android

import com.zoho.livechat.android.models.SalesIQChat

/**
 * A chat as the library hands it to the host app (ConversationsHelper.get, chat listeners):
 * read-only, with the status as a name instead of the stored number.
 */
data class VisitorChat(
    val chatID: String,
    val conversationId: String?,
    val visitorId: String?,
    val question: String?,
    val departmentName: String?,
    val attenderName: String?,
    val attenderEmail: String?,
    val attenderId: String?,
    val isBotAttender: Boolean,
    val queuePosition: Int,
    val lastMessageTime: Long,
    val lastMessage: String?,
    val chatStatus: ChatStatus
) {

    /**
     * UNKNOWN catches every stored number outside the seven mapped ones, so an unexpected value
     * still produces a chat.
     */
    enum class ChatStatus { WAITING, CONNECTED, MISSED, CLOSED, TRIGGERED, PROACTIVE, FORM, UNKNOWN }

    companion object {

        /** The host's view of [chat]; null for a chat without a chat id. */
        @JvmStatic
        fun from(chat: SalesIQChat): VisitorChat? {
            // Without a chid there is no id to hand out, so the chat is left out instead of
            // getting an empty id.
            val chid = chat.chid ?: return null
            return VisitorChat(
                chatID = chid,
                conversationId = chat.convID,
                visitorId = chat.visitorid,
                question = chat.question,
                departmentName = chat.departmentName,
                attenderName = chat.attenderName,
                attenderEmail = chat.attenderEmail,
                attenderId = chat.attenderid,
                isBotAttender = chat.isBotAttender,
                queuePosition = chat.queuePosition,
                lastMessageTime = chat.lastmsgtime,
                lastMessage = chat.lastMessage?.content,
                chatStatus = statusOf(chat.status)
            )
        }

        /**
         * Example: status 2 (STATUS_OPEN) becomes CONNECTED, while 0 or 8 become UNKNOWN.
         */
        private fun statusOf(status: Int): ChatStatus = when (status) {
            SalesIQChat.STATUS_WAITING -> ChatStatus.WAITING
            SalesIQChat.STATUS_OPEN -> ChatStatus.CONNECTED
            SalesIQChat.STATUS_MISSED -> ChatStatus.MISSED
            SalesIQChat.STATUS_CLOSED -> ChatStatus.CLOSED
            SalesIQChat.STATUS_TRIGGERED -> ChatStatus.TRIGGERED
            SalesIQChat.STATUS_PROACTIVE -> ChatStatus.PROACTIVE
            SalesIQChat.STATUS_FORM -> ChatStatus.FORM
            else -> ChatStatus.UNKNOWN
        }
    }
}
