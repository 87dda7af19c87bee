package com.zoho.livechat.android.modules.conversations.data.local

/**
 * A triggered (bot) chat that waits for the chat screen: the bot that will answer, the department
 * asked for and the acknowledgement key the chat is known by until the server gives it a chat id.
 */
data class WaitingChatDetails(
    val botId: String?,
    val botName: String?,
    val departmentName: String?,
    val acknowledgementKey: String
)
