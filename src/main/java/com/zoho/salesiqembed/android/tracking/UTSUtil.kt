/*
 * Parses the stored bot JSON on every call, so lookups see the latest configuration and malformed
 * data yields no bots instead of an error. sendSDKOpenActionToUTS drives the triggered-chat flow.
 * It takes the waiting chat for the active acknowledgement key, starts it on the server in the
 * application coroutine scope and stores the result. It then records the bot's custom actions as
 * Triggered through updateBotTriggeredActionsList. triggerRequested is shared state that is true
 * only while that request is in flight.
 */
package com.zoho.salesiqembed.android.tracking

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import helpers.TimeUtils
import kotlinx.coroutines.launch
import network.StoreSync
import requests.ChatApi
import results.ConversationDebugInfoFactory

/**
 * Visitor tracking (UTS) for bots: the bots of the library configuration (key "bots"), the
 * "SDK opened" action that starts a triggered bot chat, and the state of the bots' custom actions.
 *
 * Configuration key "bots": JSON array of
 * `{"id": "b1", "name": "Zia", "trigger": "widget_interaction", "department": "Sales", "custom_actions": ["a1"]}`
 * ("department" and "custom_actions" optional).
 */
object UTSUtil {

    private const val KEY_BOTS = "bots"
    private const val KEY_TRIGGERED_ACTIONS = "bot_triggered_actions"

    /** A bot of the configuration. */
    data class Bot(
        val id: String,
        val name: String?,
        val trigger: String?,
        val department: String?,
        val customActions: List<String>
    )

    /** The state of a bot's custom actions. */
    enum class ActionState { Triggered, Delayed, Completed }

    @Volatile
    private var triggerRequested = false

    private fun bots(): List<Bot> {
        // Both the preferences read and the parse are wrapped, so an uninitialised library or
        // malformed JSON gives an empty list. Entries that are not objects or lack a non-empty id
        // are skipped, and non-primitive actions are dropped.
        val text = runCatching { MobilistenUtil.SharedPreferences.getPreferences().getString(KEY_BOTS, null) }.getOrNull()
        if (text.isNullOrBlank()) return emptyList()
        val array = runCatching { JsonParser.parseString(text).asJsonArray }.getOrNull() ?: return emptyList()
        return array.mapNotNull { element ->
            val bot = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val id = bot.string("id") ?: return@mapNotNull null
            val actions = bot.get("custom_actions")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { action -> action.takeIf { it.isJsonPrimitive }?.asString }
                .orEmpty()
            Bot(id, bot.string("name"), bot.string("trigger"), bot.string("department"), actions)
        }
    }

    private fun JsonObject.string(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

    /**
     * The bot that answers [trigger] (e.g. "widget_interaction"): a configured bot with that trigger,
     * for [department] when one is named (a bot without a department serves every department). Null
     * when none.
     */
    @JvmStatic
    fun getBot(trigger: String, department: String?): Bot? {
        // The first match in configuration order wins, so a bot without a department listed before
        // a department-specific one shadows it. Example: for department "Sales", bots with
        // department "sales" or none match, but one with "Support" does not.
        return bots().firstOrNull { bot ->
            bot.trigger.equals(trigger, ignoreCase = true) &&
                (department == null || bot.department == null || bot.department.equals(department, ignoreCase = true))
        }
    }

    /** Whether an "SDK opened" action was sent and its triggered chat has not been answered yet. */
    @JvmStatic
    fun hasTriggerBeenRequested(): Boolean = triggerRequested

    /**
     * Sends the "SDK opened" action for the waiting chat of the active acknowledgement key
     * (UtsHelper): the server starts that chat with its bot (a triggered conversation), and the
     * answer is stored, the chat no longer waits, the chat screen is refreshed and the host's start
     * callback completes. Nothing without an active waiting chat.
     */
    @JvmStatic
    fun sendSDKOpenActionToUTS() {
        val ack = UtsHelper.getActiveAcknowledgementKey() ?: return
        val details = UtsHelper.getWaitingChatDetails(ack) ?: return
        // Set before the coroutine starts, so a check right after this call already sees the
        // pending request. The finally block clears it on success, failure or exception.
        triggerRequested = true
        MobilistenCoroutine.applicationScope.launch {
            try {
                // The acknowledgement key serves as both the chat id and the conversation id of
                // the waiting chat.
                val result = ChatApi.startConversation(
                    chatId = ack,
                    conversationId = ack,
                    question = null,
                    departmentId = DepartmentsUtil.getDepartmentId(details.departmentName),
                    departmentName = details.departmentName,
                    clientMessageId = null,
                    trigger = true,
                    botId = details.botId
                )
                val started = result.data
                if (result.isSuccess && started != null) {
                    // The chat is stored before its message so the message can use the stored
                    // chid. Only then is the waiting entry removed and the chat screen and the
                    // host callback notified.
                    val chat = StoreSync.applyChat(started.chat, ack)
                    started.message?.let { StoreSync.applyMessage(it, chat.chid) }
                    UtsHelper.removeWaitingChatDetails(ack)
                    ConversationsHelper.sendRefreshChatBroadcast(chat.chid)
                    ConversationsHelper.invokeStartChatCallback(ack, ConversationDebugInfoFactory.success(LiveChatUtil.getVisitorChatObject(chat)))
                    details.botId?.let { botId ->
                        updateBotTriggeredActionsList(botId, ActionState.Triggered, getCustomActions(botId))
                    }
                } else {
                    LiveChatUtil.log("UTS open action failed: ${result.errorCode} ${result.message}")
                }
            } catch (e: Exception) {
                LiveChatUtil.log(e)
            } finally {
                triggerRequested = false
            }
        }
    }

    /** The custom actions configured for the bot [botId] (empty when none or no such bot). */
    @JvmStatic
    fun getCustomActions(botId: String?): List<String> {
        botId ?: return emptyList()
        return bots().firstOrNull { it.id == botId }?.customActions.orEmpty()
    }

    /**
     * Records [state] for [actions] of the bot [botId] (preference "bot_triggered_actions": a JSON
     * object of botId -> {"state", "actions", "time"}).
     */
    @JvmStatic
    fun updateBotTriggeredActionsList(botId: String, state: ActionState, actions: List<String>?) {
        val prefs = MobilistenUtil.SharedPreferences.getPreferences()
        synchronized(this) {
            // The read-modify-write is synchronized so two concurrent updates do not overwrite
            // each other's bot entries. An unreadable stored value restarts from an empty object,
            // discarding earlier entries.
            val all = runCatching { JsonParser.parseString(prefs.getString(KEY_TRIGGERED_ACTIONS, null) ?: "{}").asJsonObject }
                .getOrNull() ?: JsonObject()
            // Each bot has one entry, replaced whole on every update. For example, Triggered with
            // ["a1"] followed by Completed with null leaves state Completed and an empty actions
            // list.
            all.add(botId, JsonObject().apply {
                addProperty("state", state.name)
                add("actions", JsonArray().apply { actions.orEmpty().forEach { add(it) } })
                addProperty("time", TimeUtils.getCurrentTimeMillis())
            })
            prefs.edit().putString(KEY_TRIGGERED_ACTIONS, all.toString()).apply()
        }
    }
}
