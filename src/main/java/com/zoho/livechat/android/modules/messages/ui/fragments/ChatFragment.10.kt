package com.zoho.livechat.android.modules.messages.ui.fragments

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.DepartmentLookup
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import app.ids.ResourceStrings
import fu.ChatStartupThread
import hu.TimeUtils
import qw.ChatActionListener
import qw.AttachmentListener
import qw.ChatItemListener
import qw.LoadMoreListener
import qw.MessageActionListener
import qw.ScrollListener
import sw.hide
import sw.isNotNull
import sw.isNotNullAndNotEmpty
import sw.show
import sw.toIntOrZero
import pw.ChatViewHolder
import pw.ChatCountDownTimer
import pw.ChatActionsHelper
import pw.ChatFooterHolder

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener, View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {
    private var isChatReopened: Boolean = false

    private var highlightedMessage: Message? = null
    private var pendingScrollPosition: Int? = null

    // View Holder
    private lateinit var chatViewHolder: ChatViewHolder

    // Layout Manager
    private var layoutManager: LinearLayoutManager? = null

    // Adapter
    private var messagesAdapter: MessagesAdapter? = null

    private var chat: SalesIQChat? = null

    private var chatViewModel: ChatViewModel? = null

    private var departmentName: String? = null

    private var toolbar: Toolbar? = null

    private var handler: Handler? = null
    private var handler2: Handler? = null

    private var chatInputHolder: ChatCountDownTimer? = null
    private var attachmentViewHolder: ChatActionsHelper? = null
    private var bottomSheetHolder: ChatFooterHolder? = null
    private var audioRecorder: WavAudioRecorder? = null

    private var fileUri: Uri? = null

    private var pendingCount: Int = 0

    private var lastScrollState: Int = 0
    private var lastTimestamp2: Long = 0

    private var refreshHandler: RefreshHandler? = null

    private var draftText = ""

    private val defaultPadding: Int = 0


    suspend fun initializeChatView() {
        handler = ChatHandler()
        refreshHandler = RefreshHandler()
        handler2 = MainThreadHandler()

        if (chatViewHolder.rootView.isNotNull()) {
            // The theme name is compared case-insensitively; the divider is hidden only in the
            // dark theme.
            if (ColorUtils.getThemeName(chatViewHolder.rootView.context).equals(
                    "DARK",
                    ignoreCase = true
                )
            ) {
                chatViewHolder.dividerView.visibility = View.GONE
            } else {
                chatViewHolder.dividerView.visibility = View.VISIBLE
            }
        }

        if (!chat.isNotNull()) {
            chatViewHolder.loadingView.visibility = View.GONE
            val s2 = loadQuestion()
            reloadChat()

            // The startup thread runs only when conversations and articles are both disabled, and
            // never for status 2 or 7.
            if (chat == null || (chat?.status != 2 && chat?.status != 7)) {
                if (DepartmentUtils.shouldFetchConfig() && !LiveChatUtil.isConversationEnabled() && !LiveChatUtil.isArticlesEnabled()) {
                    ChatStartupThread(LiveChatUtil.getAppID()).start()
                }
            }

            val formConfig = DepartmentUtils.getFormConfig()
            val departmentConfig = DepartmentUtils.getDepartmentConfig()
            // With neither department nor form config present this counts as a single department,
            // so the pre-chat form is skipped.
            val hasSingleDepartment = if (departmentConfig != null || formConfig != null) {
                LiveChatUtil.hasOnlySingleDepartment(
                    chat?.convID,
                    departmentConfig
                ) || LiveChatUtil.hasOnlySingleDepartment(chat?.convID, formConfig)
            } else {
                true
            }

            if (s2.isNotNull()) {
                val question = arguments?.getString("question", null)
                if (question.isNotNull()) {
                    // The question can only be sent once the connection is available
                    if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED || WmsUtil.waitForConnection()) {
                        if (LiveChatUtil.requireChatGDPRConsent()) {
                            // Consent comes before the pre-chat form, and the question is sent
                            // only from the dialog callback.
                            showChatConsentDialog(s2) { di, i2 ->
                                onSendConfirmed(hasSingleDepartment, s2, di, i2)
                            }
                        } else if (LiveChatUtil.isFormEnabled() && !hasSingleDepartment) {
                            showPreChatForm(s2)
                        } else {
                            sendQuestionMessage(s2)
                        }
                    } else {
                        onConnectionFailed()
                    }
                }
            }
        } else {
            if (chat?.status == 1 || chat?.status == 5 || chat?.status == 6) {
                if (chat.isNotNull() && chat?.visitorid == null) {
                    // The draft is restored only when the first message in the state flow is a
                    // form message.
                    val isFormMessage = getChatViewModel().messagesStateFlow.value?.m0()?.meta?.isFormMessage == true
                    if (isFormMessage) {
                        getChatViewModel().loadDraftIntoConversation()
                    }
                }

                val message = getChatViewModel().getQuestion(chat!!.chid)
                // Only a question that has not failed is resent, and only while the chat has no
                // visitorid.
                if (chat?.visitorid == null && message.isNotNull() && message?.status != Message.Status.Failure) {
                    if (!LiveChatUtil.isFormContextStarted()) {
                        val department = DepartmentLookup.getDepartment(chat?.deptid)
                        // When the chosen department is unavailable and a waiting time is set, the
                        // conversation is left as missed instead of being sent.
                        if (department != null && !department.isAvailable && LiveChatUtil.getChatWaitingTime() > 0L) {
                            leaveMissedConversation(chat!!.chid)
                        } else if (chat?.chid.isNotNull() && !"temp_chid".equals(chat?.chid, ignoreCase = true) && chat?.isTriggeredChat == false) {
                            // Goes proactive only when chid differs from convID, no session exists
                            // and no chat is queued; otherwise the question is sent as a normal
                            // message.
                            if (chat?.chid != chat?.convID && TimeUtils.getCurrentSession() == null && !DepartmentUtils.hasQueuedChat()) {
                                sendProactiveQuestion(chat)
                            } else {
                                sendMessage(chat, message, false)
                            }
                        } else if ("temp_chid".equals(chat?.chid, ignoreCase = true) || chat?.isTriggeredChat == true) {
                            // A temporary or triggered chat without a deptid sends nothing here.
                            if (chat?.deptid.isNotNull()) {
                                CursorUtility.syncConversation(chat)
                                sendMessage(chat, message, false)
                            }
                        }
                    }
                } else if (arguments?.getString("question") == null) {
                    if (chat != null && chat!!.visitorid == null) {
                        loadQuestion()
                    }
                } else if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED || WmsUtil.waitForConnection()) {
                    if (chat?.chid != null) {
                        val questionMessage = createMessage(
                            chat,
                            requireArguments().getString("question"),
                            messageType = Message.Type.Question
                        )
                        sendMessage(chat, questionMessage, true)
                    }
                } else {
                    onConnectionFailed()
                }
            } else if (chat?.status == 7 && arguments?.getBoolean("join_proactive_chat", false) == true) {
                showChatConsent(chat, LiveChatUtil.getChatConsentConfig())
            } else if (chat?.status == 2) {
                // Connects first when needed; the join needs both chid and visitorid, so it is
                // skipped otherwise.
                if (LiveChatAdapter.getConnectionStatus() != LiveChatAdapter.Status.CONNECTED) {
                    TimeUtils.connect()
                }
                takeIf { chat?.chid != null && chat?.visitorid.isNotNull() }?.run {
                    getChatViewModel().join(chat?.chid!!, chat?.visitorid!!)
                }
            } else if (chat?.status == 4) {
                chat?.chid?.let { chatid ->
                    getChatViewModel().deleteFeedbackCardsIfExpired(chatid)
                }
            }

            // Reopens an ended or closed chat when requested
            if ((chat?.status == 4 || chat?.status == 3) && arguments?.getBoolean("should_reopen_chat", false) == true) {
                if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED || WmsUtil.waitForConnection()) {
                    val message = createMessage(
                        chat,
                        arguments?.getString("question"),
                        TimeUtils.getServerTime(),
                        Message.Type.ReopenQuestion
                    )
                    // When no message or no content comes back, for example when there is no
                    // question argument, nothing is reopened or sent.
                    if (message?.content != null) {
                        prepareChatReopen()
                        // The second argument is true only when the list is empty. The message is
                        // sent from the callback, so sending always follows the local insert.
                        getChatViewModel().addMessageAsync(message, getMessagesCount() == 0) {
                            sendMessage(chat, message, true)
                        }
                    }
                } else {
                    onConnectionFailed()
                }
            }
        }

        // With no chat, the current chat ID is set to "temp_chid", the same placeholder compared
        // against above.
        if (chat.isNotNull()) {
            LiveChatUtil.setCurrentChatPKID(chat?.pkid)
            LiveChatUtil.setCurrentChatID(chat?.chid)
        } else {
            LiveChatUtil.setCurrentChatID("temp_chid")
        }
    }

    fun scrollToMessage(
        message: Message,
        autoRetry: Boolean = false, previousItemCount: Int? = null
    ) {
        // A missing layout manager gives 0 for both ends, so only position 0 counts as visible.
        val first = layoutManager?.findFirstCompletelyVisibleItemPosition().toIntOrZero()
        val last = layoutManager?.findLastCompletelyVisibleItemPosition().toIntOrZero()

        // uniqueID is preferred; the numeric id is used only when uniqueID is null or empty.
        val position =
            if (message.uniqueID.isNotNullAndNotEmpty()) getChatViewModel().getMessagePositionUID(
                message.uniqueID
            ) else getChatViewModel().getMessagePositionById(
                message.id
            )
        // A position of -1 means the message is not in the loaded list. Without autoRetry the call
        // does nothing; with it, the transcript is synced up to this message and the scroll tried
        // again.
        if (position == -1) {
            if (autoRetry) {
                constraintLayout.show()
                chat?.chid?.let { chatId ->
                    getChatViewModel().syncMessagesTranscript(
                        sStartPoint = chat?.convID,
                        eStartPoint = chat?.visitorid,
                        chid = chatId,
                        rchatId = chat?.rchatid,
                        eid = message.uniqueID,
                        messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.ScrollToMessage
                    ) { success ->
                        if (success) {
                            // Retry scrolling after data sync
                            setReplyTarget(message)
                            // Retries with autoRetry off, so a message still missing after a
                            // successful sync returns quietly instead of syncing again in a loop.
                            scrollToMessage(message, autoRetry = false)
                        } else {
                            constraintLayout.hide()
                            MobilistenUtil.showToast(
                                ResourceStrings.mobilisten_general_failure_error,
                                0
                            )
                        }
                    }
                }

            }
            return
        }

        // Scrolling to the highlighted message clears the highlight.
        if (highlightedMessage?.id == message.id) {
            highlightedMessage = null
        }

        // A fully visible target only needs its holder refreshed; otherwise the list scrolls there
        // and refreshes once it lands.
        if (first <= position && position <= last) {
            refreshHolderAt(position)
        } else {
            pendingScrollPosition = position
            val recyclerView = chatViewHolder.chatRecyclerView

            doSmoothLandingScroll(
                recyclerView,
                position,
                previousItemCount,
                previousItemCount == null
            ) {
                refreshHolderAt(position)
            }
        }
    }

    class MessagePosition(val message: Message, val position: Int)

    /**
     * Every message posted here refreshes the bottom view on the main thread, whatever its what
     * value.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            this@ChatFragment.refreshBottomView()
        }
    }

    override fun onDepartmentSelected(department: Department) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            // The department change waits for the consent callback, and the dialog gets an empty
            // question.
            showChatConsentDialog("") { di, i1 ->
                onDepartmentConfirmed(department, di, i1)
            }
        } else {
            changeDepartment(department)
        }
    }

    companion object
}
