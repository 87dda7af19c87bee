package com.zoho.livechat.android.modules.messages.ui.fragments

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatui.ChatActionsHelper
import chatui.ChatFooterHolder
import chatui.ChatViewHolder
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.android.tracking.UTSUtil
import debug.DebugInfo
import extensions.isNotNull
import extensions.isNull
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import resources.R
import tasks.ChatTimeoutRequest

internal class ChatFragment : LiveChatFragment(),
    View.OnClickListener,
    TextWatcher,
    ChatActionListener,
    AttachmentListener,
    View.OnTouchListener,
    ScrollListener,
    ChatItemListener,
    LoadMoreListener,
    MessageActionListener {

    private var chid: String? = null
    private var conversationId: String? = null
    private var isChatReopened = false
    private var coroutineJob: Job? = null
    private var isScrolledToFirstItem = false
    private lateinit var chatViewHolder: ChatViewHolder
    val chatViewModel: ChatViewModel by viewModels()

    private var layoutManager: LinearLayoutManager? = null
    private lateinit var messagesAdapter: MessagesAdapter
    private var chat: SalesIQChat? = null

    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null
    private var handler2: Handler? = null
    private var mainThreadHandler: Handler? = null
    private var chatActionsHelper: ChatActionsHelper? = null
    private var bottomSheetHolder: ChatFooterHolder? = null
    private var audioRecorder: WavAudioRecorder? = null
    private var fileUri: Uri? = null
    private var pendingMessagesCount: Int = 0
    private var lastLoadMoreTimestamp: Long = 0
    private var inputText: String = ""

    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    companion object

    class MessagePosition(
        val message: Message,
        val position: Int
    )

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    private suspend fun waitForTriggerIfNeeded() {
        val waitingChatDetails = UtsHelper.getWaitingChatDetails(conversationId)
        if (waitingChatDetails != null) {
            // Only one timeout job runs at a time; calling again while it is active keeps the
            // original 10 s window instead of restarting it.
            if (coroutineJob?.isActive != true) {
                coroutineJob = lifecycleScope.launch {
                    // Stop waiting for the bot trigger after 10 seconds
                    delay(10000L)
                    chatViewModel.logDebugInfo(
                        DebugInfo.Details(
                            hashMapOf(
                                "type" to "bot_trigger_waiting_timed_out",
                                "bot_id" to waitingChatDetails.botId,
                                "bot_name" to waitingChatDetails.botName
                            )
                        )
                    )
                    waitingChatDetails.botId?.let { botId ->
                        UTSUtil.updateBotTriggeredActionsList(
                            botId,
                            UTSUtil.ActionState.Delayed,
                            UTSUtil.getCustomActions(botId)
                        )
                    }
                    // After a timeout the input becomes usable and fully opaque again.
                    chatViewHolder.getInputView()?.isEnabled = true
                    chatViewHolder.getInputContainer().alpha = 1.0f
                }
            }
            // Each call adds another completion handler, even when the running job is reused. A
            // null cause means the 10 s delay ran to the end rather than being cancelled; the
            // toast shows only if a bot id is still waiting at that point.
            coroutineJob?.invokeOnCompletion { cause: Throwable? ->
                if (cause == null) {
                    val waitingChatDetails1 = UtsHelper.getWaitingChatDetails(conversationId)
                    if (waitingChatDetails1?.botId != null) {
                        MobilistenUtil.showToast(R.string.mobilisten_general_failure_error, 0)
                    }
                }
                // Runs on every completion, cancelled or not, so the waiting entry never outlives
                // the job.
                UtsHelper.removeWaitingChatDetails(conversationId)
                if (chat == null) {
                    // No chat arrived while waiting, so fall back to the placeholder id with no
                    // conversation and show an empty list.
                    chid = "temp_chid"
                    conversationId = null
                    onMessagesLoaded(emptyList())
                }
            }
            // Until a chat exists, an empty message list is shown while the trigger is awaited.
            if (chat == null) {
                onMessagesLoaded(emptyList())
            }
        } else if (arguments?.getBoolean("is_triggered_chat") == true || arguments?.getString("bot_id") != null) {
            isChatReopened = true
            loadTriggeredChat(conversationId)
        }
    }

    private fun startChatTimer(timeout: Long, queuePosition: Long) {
        val position = LiveChatUtil.getInteger(queuePosition)
        val remaining = LiveChatUtil.getTimeRemaining(timeout, position)
        if (isNotNull(bottomSheetHolder)) {
            // Cancel any earlier countdown before replacing it, so two never tick at once.
            bottomSheetHolder?.cancel()
        }
        if (remaining > 0L) {
            // The remaining time is multiplied by 1000 and ticks every 1000, e.g. 30 gives 30000
            // with a tick each 1000.
            bottomSheetHolder = ChatFooterHolder(chat?.chid, remaining * 1000, 1000L)
            bottomSheetHolder?.setListener(this)
            bottomSheetHolder?.start()
        } else if (isNotNull(chat) && (chat?.status != 2)) {
            ChatTimeoutRequest(chat?.visitorid, true).execute()
        }
    }

    fun scrollToFirstItem() {
        layoutManager?.scrollToPosition(0)
        isScrolledToFirstItem = true
    }

    override fun onBackPressed(): Boolean {
        lifecycleScope.launch {
            try {
                LiveChatUtil.removeCurrentChatPKID()
                LiveChatUtil.triggerChatListener(
                    "CHATVIEW_CLOSE",
                    chat
                )
                val currentChat = chat
                // Badge counts are recomputed for any existing chat whose status is not 4.
                if (isNotNull(currentChat) && !(currentChat != null && currentChat.status == 4)) {
                    // The IO block writes its result into this holder, which is read back on the
                    // calling coroutine.
                    val newIds = Ref.IntRef()
                    withContext(Dispatchers.IO) {
                        computeBadgeCount(newIds, this@ChatFragment)
                    }
                    LiveChatUtil.updateBadgeListener(newIds.element)
                }
                LiveChatUtil.hideKeyboard(this@ChatFragment.view)
            } catch (error: Throwable) {
                LiveChatUtil.log(error)
            }
        }
        // Runs right away, before the launched cleanup finishes. Returning false leaves back
        // handling to the caller.
        LauncherUtil.refreshLauncherVisibility()
        return false
    }

    private fun initChatView() {
        lifecycleScope.launch {
            if (chid == null) {
                // A missing chid ends initialization here, and nothing below runs.
                throw Exception("Chat id is empty")
            }

            // The chat is loaded off the main thread only when either value is missing, and the
            // conversation id is then taken from it.
            if (isNull(conversationId) || isNull(chat)) {
                chat = withContext(Dispatchers.IO) {
                    loadChatForInit()
                }
                if (isNotNull(chat)) {
                    conversationId = chat?.convID
                }
            }

            chatViewModel.setAndRefreshCurrentConversationData(
                conversationId,
                chid ?: chat?.chid ?: "temp_chid"
            )

            initTypingStatus()
            onChatTab()
        }
    }

    private fun scrollToBottomIfNeeded() {
        // Only acts when position 0 is the first visible item.
        if (getFirstVisiblePosition() == 0) {
            setupWindowInsets()
        }
    }

    fun doSmoothLandingScroll(
        recyclerView: RecyclerView,
        offset: Int,
        targetOffset: Int?,
        firstScroll: Boolean,
        callback: (() -> Unit)
    ) {
        lifecycleScope.launch {
            smoothLandingScroll(recyclerView, offset, firstScroll, callback, targetOffset)
        }
    }
}
