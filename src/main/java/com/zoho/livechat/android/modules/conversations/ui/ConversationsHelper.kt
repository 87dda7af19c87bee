/*
 * Starts chats, checks whether a chat may start, joins conversations and reads or stores
 * conversation times and drafts, for both Kotlin and Java callers. Starting a chat takes two
 * steps: startChat or startChatWithTrigger capture the current activity, then call canStartChat,
 * whose callback decides whether to open ChatActivity or report a ConversationDebugInfoType
 * failure. When a chat window is opened, the caller's callback is parked in startChatCallbacks
 * under an acknowledgement key, and invokeStartChatCallback completes it later and removes it.
 * Most work is launched on the shared application coroutine scope, and changes reach the UI as
 * local broadcasts with the action "receivelivechat".
 */
package com.zoho.livechat.android.modules.conversations.ui

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import callbacks.StartChatCallback
import chatdetailsusecases.ChatDetailsUseCase
import chatdetailsusecases.SaveChatDetailsUseCase
import com.zoho.livechat.android.R
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.conversations.data.ConversationsRepository
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.core.ui.helpers.MobilistenHelper
import com.zoho.livechat.android.modules.messages.data.repository.MessagesRepository
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.AppConfigUtil
import com.zoho.livechat.android.utils.DepartmentsUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.android.tracking.UTSUtil
import conversationusecases.ClearCachedJoinedConversationIdsUseCase
import conversationusecases.ClearConversationsUseCase
import conversationusecases.JoinConversationUseCase
import conversationusecases.LatestConversationTimeMessageUseCase
import conversationusecases.LoadDraftMessageIntoConversationFromFormsUseCase
import conversationusecases.UpdateLatestConversationTimeMessageUseCase
import extensions.toLongOrZero
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import lifecycle.ActivityTracker
import messageusecases.GetLastMessageUseCase
import network.NetworkUtil
import results.ConversationDebugInfoFactory
import results.ConversationDebugInfoType

object ConversationsHelper {

    /**
     * Each dependency is built on first use and then kept for the life of the process, because the
     * holder is a singleton object.
     */
    private val conversationsRepository by lazy { ConversationsRepository() }
    private val messagesRepository by lazy { MessagesRepository() }
    private val loadDraftFromFormsUseCase by lazy { LoadDraftMessageIntoConversationFromFormsUseCase() }
    private val joinConversationUseCase by lazy { JoinConversationUseCase() }
    private val clearCachedJoinedConversationIds by lazy { ClearCachedJoinedConversationIdsUseCase() }
    private val clearConversationsUseCase by lazy { ClearConversationsUseCase() }
    private val lastMessageUseCase by lazy { GetLastMessageUseCase() }
    private val latestConversationTimeMessage by lazy { LatestConversationTimeMessageUseCase() }
    private val updateLatestConversationTimeMessage by lazy { UpdateLatestConversationTimeMessageUseCase() }
    private val commonPreferencesRepository by lazy { CommonPreferencesRepository() }
    private val saveChatDetails by lazy { SaveChatDetailsUseCase() }
    private val chatDetails by lazy { ChatDetailsUseCase() }
    /**
     * Pending start-chat callbacks keyed by the acknowledgement key that is also sent to
     * ChatActivity as "chid". It is a concurrent map because entries are added from scope
     * coroutines and removed on the main thread. Putting a second callback under the same key
     * replaces the first.
     */
    private val startChatCallbacks by lazy { ConcurrentHashMap<String, StartChatCallback>() }
    /**
     * A getter rather than a stored value, so each launch uses whatever
     * MobilistenCoroutine.applicationScope returns at the time of the call.
     */
    private val coroutineScope: CoroutineScope
        get() = MobilistenCoroutine.applicationScope

    @JvmStatic
    var chatStartInProgress: Boolean = false

    /**
     * runBlocking blocks the calling thread until the last-message use case returns. Each chat
     * whose chid matches a message's chatId gets that message as lastMessage, and the other chats
     * keep their old value. The same chat objects come back in the same order, changed in place.
     * When the use case has no data, the list is returned untouched. Example: chats A and B with a
     * message only for B leaves A as it was and sets B.lastMessage.
     */
    @JvmStatic
    fun getLastMessageMappedConversations(chats: List<SalesIQChat>): List<SalesIQChat> =
        runBlocking {
            val messages = lastMessageUseCase().data
            // firstOrNull takes the first matching message if several share one chatId.
            chats.map { chat ->
                messages?.firstOrNull { chat.chid == it.chatId }?.let { message ->
                    chat.lastMessage = message
                }
                chat
            }
        }

    /**
     * The stored value goes through toLongOrZero, so callers always get a non-null Long.
     */
    @JvmStatic
    fun getLatestConversationTime(chatId: String): Long = latestConversationTimeMessage(chatId).data.toLongOrZero()

    /**
     * The use case's data is returned as it is, so callers must handle null.
     */
    @JvmStatic
    fun getLastChatDetailsTime(): Long? = chatDetails().data

    /**
     * The Job is returned so a caller can wait for or cancel the join. The use case's result is
     * discarded.
     */
    @JvmStatic
    fun join(chatId: String, conversationId: String): Job {
        return coroutineScope.launch {
            joinConversationUseCase(chatId, conversationId)
        }
    }

    @JvmStatic
    fun loadDraftIntoConversation(chatId: String) {
        // Fire and forget: the refresh broadcast is sent only after the draft use case has
        // returned, and it is sent from the main thread.
        coroutineScope.launch {
            loadDraftFromFormsUseCase(chatId)
            withContext(Dispatchers.Main) {
                updateDraftInConversation(chatId)
            }
        }
    }

    fun sendRefreshChatBroadcast(
        chid: String? = null,
        conversationId: String? = null,
        fromWaitingTimer: Boolean = false
    ) {
        if(chid != null || conversationId != null) {
            LocalBroadcastManager.getInstance(MobilistenInitProvider.application()!!).sendBroadcast(Intent("receivelivechat").apply {
                putExtra("message", "refreshchat")
                chid?.let{ putExtra("chid", it) }
                conversationId?.let{ putExtra("conversation_id", it) }
            }.also { intent -> if (fromWaitingTimer) intent.putExtra("StartWaitingTimer", true)})
        }
    }

    @JvmStatic
    fun setLatestConversationTime(chatTime: Long?) {
        // A null time is passed straight to the save use case.
        saveChatDetails(chatTime)
    }

    /** Programmatically starts a chat. Ensures chat start conditions are met and triggers the necessary events. */
    @Suppress("unused")
    @JvmStatic
    fun startChat(
        question: String,
        customChatId: String?,
        department: String?,
        callback: StartChatCallback?
    ) {
        // The activity is captured on the calling thread before the launch, so the check reflects
        // the screen at the moment of the call.
        val activity = ActivityTracker.getCurrentActivity()
        coroutineScope.launch {
            // Wraps a failure type for the caller and does nothing when no callback was given.
            fun invokeCallback(
                callback: StartChatCallback?,
                availabilityError: ConversationDebugInfoType
            ) {
                callback?.onComplete(ConversationDebugInfoFactory.failure(availabilityError))
            }

            // The key is customChatId or a fresh UUID, and it goes into both "acknowledgement_key"
            // and "chid". Storing the callback under that key lets invokeStartChatCallback
            // complete it later for the opened chat.
            fun openChatActivity(
                customChatId: String?,
                callback: StartChatCallback?,
                activity: Activity,
                question: String,
                department: String?,
                shouldReopenChat: Boolean = false
            ) {
                val chid = customChatId ?: UUID.randomUUID().toString()
                callback?.let {
                    startChatCallbacks[chid] = it
                }
                val startChatIntent = Intent(activity, ChatActivity::class.java)
                // This extra is set only on the path that reopens a closed or missed chat.
                if(shouldReopenChat)
                    startChatIntent.putExtra("should_reopen_chat", true)
                startChatIntent.putExtra("is_from_start_chat", true)
                startChatIntent.putExtra("acknowledgement_key", chid)
                startChatIntent.putExtra("question", question)
                // The department id is looked up from the department name, and the name is sent as
                // well.
                startChatIntent.putExtra("department_id", DepartmentsUtil.getDepartmentId(department))
                startChatIntent.putExtra("department_name", department)
                startChatIntent.putExtra("chid", chid)
                startChatIntent.putExtra("mode", "SINGLETASK")
                // The flag is assigned rather than combined, so NEW_TASK is the only flag on the
                // intent.
                startChatIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(startChatIntent)
            }

            // canStartChat returns at once and answers only through this callback. Success arrives
            // on the scope's dispatcher, while failures are delivered on Main, so openChatActivity
            // can run on either. Outcomes: success opens the chat if the network is up;
            // CHAT_ALREADY_EXISTS may reopen; CONVERSATION_FORM_ENABLED reports the failure and
            // still opens; anything else is forwarded.
            if (activity != null) {
                canStartChat(customChatId, false, callback = StartChatCallback { errorAvailability ->
                    if (errorAvailability.isSuccess) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            openChatActivity(customChatId, callback, activity, question, department, false)
                        } else {
                            invokeCallback(callback, ConversationDebugInfoType.NO_INTERNET_CONNECTION)
                            MobilistenUtil.showToast(R.string.livechat_common_nointernet)
                        }
                    } else if (errorAvailability.error == ConversationDebugInfoType.CHAT_ALREADY_EXISTS) {
                        // The chat is looked up again by customChatId, which is non-null here
                        // because canStartChat reports CHAT_ALREADY_EXISTS only after finding a
                        // chat for a given id.
                        val existingChat = LiveChatUtil.getChatFromConvID(customChatId)
                        if (existingChat?.status == SalesIQChat.STATUS_CLOSED || existingChat?.status == SalesIQChat.STATUS_MISSED) {
                            // When multiple chats are disabled, any open chat blocks the reopen
                            // before the reopen setting is checked. return@StartChatCallback
                            // leaves only the lambda.
                            if (LiveChatUtil.isMultipleChatsDisabled() && LiveChatUtil.getAllOpenChatIds().isNotEmpty()) {
                                invokeCallback(callback, ConversationDebugInfoType.OPEN_CHAT_EXISTS)
                                return@StartChatCallback
                            }
                            // The reopen uses the same customChatId as its key, together with
                            // should_reopen_chat.
                            if (LiveChatUtil.isReopenEnabled()) {
                                openChatActivity(customChatId, callback, activity, question, department, true)
                            } else {
                                invokeCallback(callback, ConversationDebugInfoType.REOPEN_DISABLED)
                            }
                        } else {
                            if (errorAvailability.error == ConversationDebugInfoType.CONVERSATION_FORM_ENABLED) {
                                invokeCallback(callback, ConversationDebugInfoType.CONVERSATION_FORM_ENABLED)
                                openChatActivity(customChatId, callback, activity, question, department, false)
                            } else {
                                // In this branch the error is CHAT_ALREADY_EXISTS, so an existing
                                // chat that is neither closed nor missed is reported instead of
                                // reopened.
                                callback?.onComplete(ConversationDebugInfoFactory.failure(errorAvailability.error!!))
                            }
                        }
                    } else {
                        if (errorAvailability.error == ConversationDebugInfoType.CONVERSATION_FORM_ENABLED) {
                            // The callback is completed now with CONVERSATION_FORM_ENABLED and is
                            // also stored under the new key, so invokeStartChatCallback can
                            // complete it a second time.
                            invokeCallback(callback, ConversationDebugInfoType.CONVERSATION_FORM_ENABLED)
                            openChatActivity(customChatId, callback, activity, question, department, false)
                        } else {
                            // A failed result is assumed to carry an error, and !! throws if it
                            // does not.
                            callback?.onComplete(ConversationDebugInfoFactory.failure(errorAvailability.error!!))
                        }
                    }
                })
            } else {
                // Without an activity at call time, canStartChat is never consulted.
                invokeCallback(callback, ConversationDebugInfoType.ACTIVITY_NOT_AVAILABLE)
            }
        }
    }

    @JvmStatic
    fun startChatWithTrigger(
        customChatId: String?,
        department: String?,
        callback: StartChatCallback?
    ) {
        val activity = ActivityTracker.getCurrentActivity()
        coroutineScope.launch {
            fun invokeCallback(
                callback: StartChatCallback?,
                availabilityError: ConversationDebugInfoType
            ) {
                callback?.onComplete(ConversationDebugInfoFactory.failure(availabilityError))
            }

            if (activity != null) {
                // Trigger validation is on, so canStartChat has already turned an open or
                // connected chat into OPEN_CHAT_EXISTS, and a missing widget_interaction bot into
                // BOT_NOT_AVAILABLE, before this callback runs.
                canStartChat(customChatId, false, true, StartChatCallback { errorAvailability ->
                    fun openChatWindowIfBotAvailable(
                        chid: String?,
                        callback: StartChatCallback?,
                        department: String?,
                        activity: Activity,
                        errorAvailability: ConversationDebugInfoType?
                    ) {
                        // The network is checked again because this callback can run after
                        // canStartChat's asynchronous form sync.
                        if (NetworkUtil.isNetworkAvailable()) {
                            // The bot is fetched here because its id and name go into the
                            // waiting-chat details.
                            val bot = UTSUtil.getBot("widget_interaction", null)
                            if (bot != null) {
                                var shouldNotifyTriggerApi = false
                                val ack = chid ?: UUID.randomUUID().toString()
                                callback?.let {
                                    startChatCallbacks[ack] = it
                                }
                                // The bot and department are saved under the acknowledgement key
                                // before ChatActivity starts with that key.
                                UtsHelper.saveWaitingChatDetails(
                                    ack, WaitingChatDetails(
                                        botId = bot.id,
                                        botName = bot.name,
                                        departmentName = department,
                                        acknowledgementKey = ack
                                    )
                                )
                                // Only one trigger request is driven from here at a time. If none
                                // has been requested, or this key is already the active one, this
                                // call sends the SDK open action and starts the timeout. Otherwise
                                // ChatActivity gets initiate_trigger_api=true instead.
                                if (!UTSUtil.hasTriggerBeenRequested() || UtsHelper.getActiveAcknowledgementKey() == ack) {
                                    UtsHelper.setActiveAcknowledgementKey(ack)
                                    UTSUtil.sendSDKOpenActionToUTS()
                                    // Reports a timeout if the trigger does not respond within 10 seconds
                                    coroutineScope.launch {
                                        // The timer is never cancelled. Because
                                        // invokeStartChatCallback removes the entry, a timeout for
                                        // a key that was already completed delivers nothing, but
                                        // the active key is still reset to null without checking
                                        // which key it holds.
                                        delay(10000L)
                                        invokeStartChatCallback(ack, ConversationDebugInfoFactory.failure(ConversationDebugInfoType.TRIGGER_TIMEOUT))
                                        UtsHelper.setActiveAcknowledgementKey(null)
                                    }
                                } else {
                                    shouldNotifyTriggerApi = true
                                }
                                // Unlike startChat, this intent carries no question and no
                                // department id, and both key extras are the same ack.
                                val startChatIntent = Intent(activity, ChatActivity::class.java)
                                startChatIntent.putExtra("is_from_start_chat", true)
                                startChatIntent.putExtra("is_triggered_chat", true)
                                startChatIntent.putExtra("initiate_trigger_api", shouldNotifyTriggerApi)
                                startChatIntent.putExtra("acknowledgement_key", ack)
                                startChatIntent.putExtra("department_name", department)
                                startChatIntent.putExtra("chid", ack)
                                startChatIntent.putExtra("mode", "SINGLETASK")
                                startChatIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                activity.startActivity(startChatIntent)
                                if (errorAvailability != null && errorAvailability != ConversationDebugInfoType.CONVERSATION_FORM_ENABLED) {
                                    coroutineScope.launch {
                                        invokeStartChatCallback(ack, ConversationDebugInfoFactory.failure(errorAvailability))
                                    }
                                }
                            } else {
                                invokeCallback(callback, ConversationDebugInfoType.BOT_NOT_AVAILABLE)
                            }
                        } else {
                            invokeCallback(callback, ConversationDebugInfoType.NO_INTERNET_CONNECTION)
                            MobilistenUtil.showToast(R.string.livechat_common_nointernet)
                        }
                    }

                    // Success and CONVERSATION_FORM_ENABLED both open the window, and every other
                    // failure is forwarded to the caller.
                    if (errorAvailability.isSuccess) {
                        openChatWindowIfBotAvailable(customChatId, callback, department, activity, null)
                    } else {
                        if (errorAvailability.error == ConversationDebugInfoType.CONVERSATION_FORM_ENABLED) {
                            openChatWindowIfBotAvailable(customChatId, callback, department, activity, ConversationDebugInfoType.CONVERSATION_FORM_ENABLED)
                        } else {
                            callback?.onComplete(ConversationDebugInfoFactory.failure(errorAvailability.error!!))
                        }
                    }
                })
            } else {
                invokeCallback(callback, ConversationDebugInfoType.ACTIVITY_NOT_AVAILABLE)
            }
        }
    }

    suspend fun invokeStartChatCallback(chid: String?, debugAction: ConversationDebugInfoFactory) {
        withContext(Dispatchers.Main) {
            chid?.let { startChatCallbacks.remove(it) }?.onComplete(debugAction)
        }
    }

    private fun updateDraftInConversation(chatId: String){
        // Only the chat id is sent, so the broadcast has no conversation_id and no waiting-timer
        // flag.
        sendRefreshChatBroadcast(chatId)
    }

    /**
     * Takes the text after the last "_" and drops one trailing "b". Examples: "x_123b" gives
     * "123", "abc" gives "abc", and null gives null.
     */
    @JvmStatic
    fun getChatIdFromAcknowledgementKey(key:String?):String?{
        return key?.split("_")?.lastOrNull()?.removeSuffix("b")
    }

    @JvmStatic
    fun updateLatestConversationTime(chatId: String, time: Long){
        // Delegates straight to the use case on the calling thread.
        updateLatestConversationTimeMessage(chatId, time)
    }

    @JvmStatic
    suspend fun canStartChat(
        customChatId: String?,
        isWidgetInteraction: Boolean = false,
        includeTriggerValidation: Boolean = false,
        callback: StartChatCallback? = null
    ) {
        // Although it is suspend, this function only launches a new coroutine and returns, so the
        // answer comes only through the callback. Checks run in order: activity, availability,
        // existing chat, then form rules, and the first failure ends the flow.
        val currentActivity = ActivityTracker.getCurrentActivity()
        coroutineScope.launch {
            // Failures are switched to Main, but success calls are not.
            suspend fun invokeErrorCallback(
                callback: StartChatCallback?,
                salesIQError: ConversationDebugInfoType
            ) = withContext(Dispatchers.Main) {
                callback?.onComplete(ConversationDebugInfoFactory.failure(salesIQError))
            }

            suspend fun validateAndSendAllowedToStartChat(
                isWidgetInteraction: Boolean,
                isMultipleChatsDisabled: Boolean,
                includeTriggerValidation: Boolean,
                callback: StartChatCallback?
            ) {
                // For anything other than a widget interaction with forms on, this branch always
                // ends with a failure and returns. For a "conversation" form with multiple chats
                // disabled: an open chat gives OPEN_CHAT_EXISTS, a started form context gives
                // FORM_CONTEXT_STARTED, and otherwise CONVERSATION_FORM_ENABLED. With multiple
                // chats allowed, FORM_CONTEXT_STARTED needs both an open chat and a started
                // context. Other form types give CONVERSATION_FORM_ENABLED.
                if (!isWidgetInteraction && AppConfigUtil.getFormConfiguration() != null && LiveChatUtil.isFormEnabled()) {
                    if (AppConfigUtil.getFormConfiguration()?.type == "conversation") {
                        val openChatIds = withContext(Dispatchers.IO) { LiveChatUtil.getAllOpenChatIds() }
                        if (isMultipleChatsDisabled) {
                            when {
                                openChatIds.isNotEmpty() -> invokeErrorCallback(callback, ConversationDebugInfoType.OPEN_CHAT_EXISTS)
                                LiveChatUtil.isFormContextStarted() -> invokeErrorCallback(callback, ConversationDebugInfoType.FORM_CONTEXT_STARTED)
                                else -> invokeErrorCallback(callback, ConversationDebugInfoType.CONVERSATION_FORM_ENABLED)
                            }
                        } else {
                            when {
                                openChatIds.isNotEmpty() && LiveChatUtil.isFormContextStarted() -> invokeErrorCallback(callback, ConversationDebugInfoType.FORM_CONTEXT_STARTED)
                                else -> invokeErrorCallback(callback, ConversationDebugInfoType.CONVERSATION_FORM_ENABLED)
                            }
                        }
                    } else {
                        invokeErrorCallback(callback, ConversationDebugInfoType.CONVERSATION_FORM_ENABLED)
                    }
                    return
                }
                var canStartNewChat = true
                // Open or connected chats count only for trigger or widget starts. A widget
                // interaction fails at once, and a trigger start fails at the OPEN_CHAT_EXISTS
                // below, so both report the same error.
                if (includeTriggerValidation || isWidgetInteraction) {
                    val connectedChatIds = withContext(Dispatchers.IO) { LiveChatUtil.getConnectedChatIds() }
                    val openChatIds = withContext(Dispatchers.IO) { LiveChatUtil.getAllOpenChatIds() }
                    if (connectedChatIds.isNotEmpty() || openChatIds.isNotEmpty()) {
                        if (isWidgetInteraction) {
                            invokeErrorCallback(callback, ConversationDebugInfoType.OPEN_CHAT_EXISTS)
                            return
                        }
                        canStartNewChat = false
                    }
                }
                if (canStartNewChat) {
                    // A plain start succeeds without a bot, but trigger and widget starts need the
                    // widget_interaction bot. Success is delivered on the scope's thread, not on
                    // Main.
                    if (!includeTriggerValidation && !isWidgetInteraction) {
                        callback?.onComplete(ConversationDebugInfoFactory.success(true))
                    } else if (UTSUtil.getBot("widget_interaction", null) != null) {
                        callback?.onComplete(ConversationDebugInfoFactory.success(true))
                    } else {
                        invokeErrorCallback(callback, ConversationDebugInfoType.BOT_NOT_AVAILABLE)
                    }
                } else {
                    invokeErrorCallback(callback, ConversationDebugInfoType.OPEN_CHAT_EXISTS)
                }
            }

            // The activity captured at call time is checked, not the one current when the
            // coroutine runs.
            if (currentActivity == null) {
                invokeErrorCallback(callback, ConversationDebugInfoType.ACTIVITY_NOT_AVAILABLE)
                return@launch
            }
            val availabilityError = getChatAvailabilityError()
            if (availabilityError != null) {
                invokeErrorCallback(callback, availabilityError)
                return@launch
            }
            // With a null customChatId there is no lookup, so CHAT_ALREADY_EXISTS is never
            // reported.
            val existingChat = withContext(Dispatchers.IO) {
                customChatId?.let { LiveChatUtil.getChatFromConvID(it) }
            }
            if (existingChat != null) {
                invokeErrorCallback(callback, ConversationDebugInfoType.CHAT_ALREADY_EXISTS)
            } else {
                // Read before any form sync, so validation after the sync uses this value.
                val multipleChatsDisabled = LiveChatUtil.isMultipleChatsDisabled()

                // With no form configuration and no sync running, validation waits for the sync
                // and then runs in a new coroutine. If a sync is already running, validation runs
                // now with no configuration, so the form branch is skipped.
                if (AppConfigUtil.getFormConfiguration() == null && !AppConfigUtil.isFormConfigurationSyncing()) {
                    LiveChatUtil.syncFormConfiguration {
                        coroutineScope.launch {
                            validateAndSendAllowedToStartChat(
                                isWidgetInteraction,
                                multipleChatsDisabled,
                                includeTriggerValidation,
                                callback
                            )
                        }
                    }
                } else {
                    validateAndSendAllowedToStartChat(
                        isWidgetInteraction,
                        multipleChatsDisabled,
                        includeTriggerValidation,
                        callback
                    )
                }
            }
        }
    }

    /**
     * The first matching case wins. If embedding is not allowed, the result is EMBED_NOT_ALLOWED
     * whatever the other settings are. Example: network up, not restricted, embed allowed, SDK
     * enabled and configured, not hidden by hours, app enabled, not hidden offline, and chat and
     * offline chat enabled gives null, meaning no error.
     */
    private fun getChatAvailabilityError(): ConversationDebugInfoType? {
        return when {
            !NetworkUtil.isNetworkAvailable() -> ConversationDebugInfoType.NO_INTERNET_CONNECTION
            MobilistenHelper.isRestricted() -> ConversationDebugInfoType.RESTRICTED
            LiveChatUtil.isEmbedAllowed() -> when {
                MobilistenUtil.isSdkDisabled() || !AppConfigUtil.isConfigured() -> ConversationDebugInfoType.SDK_UNAVAILABLE
                else -> when {
                    LiveChatUtil.isHideOutsideBusinessHours() && !LiveChatUtil.getEmbedStatus() -> ConversationDebugInfoType.OUTSIDE_BUSINESS_HOURS
                    !LiveChatUtil.isAppEnabled() -> ConversationDebugInfoType.APP_DISABLED
                    // Both offline checks hold only while operators are offline (getEmbedStatus()
                    // false): LiveChatUtil folds the online status into them.
                    LiveChatUtil.isHideWhenOffline() -> ConversationDebugInfoType.HIDDEN_WHEN_OFFLINE
                    // Chat is enabled, but enableChatInOfflineMode() false yields
                    // OFFLINE_CHAT_DISABLED.
                    LiveChatUtil.isChatEnabled() -> when {
                        !LiveChatUtil.enableChatInOfflineMode() -> ConversationDebugInfoType.OFFLINE_CHAT_DISABLED
                        else -> null
                    }
                    else -> ConversationDebugInfoType.CHAT_DISABLED
                }
            }
            else -> ConversationDebugInfoType.EMBED_NOT_ALLOWED
        }
    }

    /** Clears conversations except the given ones and notifies listeners to validate conversations for deletion **/
    @JvmStatic
    fun clearConversationsExcept(
        availableIds:List<String>
    ) {
        coroutineScope.launch {
            val result = clearConversationsUseCase(availableIds)
            // A failed result, or data that is null or false, sends no broadcast.
            if (result.isSuccess && result.data == true) {
                Intent("receivelivechat")
                    .putExtra("message", "validate_conversation_for_deletion")
                    .also {
                        LocalBroadcastManager.getInstance(MobilistenInitProvider.application()!!)
                            .sendBroadcast(it)
                    }
            }
        }
    }

    /** Clears the cached joined conversation ids **/
    @JvmStatic
    fun clearCachedJoinedConversationIdsNow() {
        // Runs synchronously on the caller's thread, unlike the launched helpers.
        clearCachedJoinedConversationIds()
    }

    @JvmStatic
    fun get(chatId: String, callback: StartChatCallback) {
        // The lookup and conversion run on the application scope, and the callback is called on
        // Main.
        coroutineScope.launch {
            val visitorChat = LiveChatUtil.getChatWithAnyId(chatId)
            val visitorChatData = visitorChat?.let {
                LiveChatUtil.getVisitorChatObject(it)
            }
            withContext(Dispatchers.Main) {
                invokeGetCallback(visitorChat, callback, visitorChatData)
            }
        }
    }

    private fun invokeGetCallback(
        chat: SalesIQChat?,
        callback: StartChatCallback,
        visitorChatData: VisitorChat?
    ) {
        // The callback is called only when both the chat and its VisitorChat exist, so otherwise
        // the caller hears nothing.
        if(chat != null && visitorChatData != null){
            callback.onComplete(ConversationDebugInfoFactory.success(visitorChatData))
        }
    }
}
