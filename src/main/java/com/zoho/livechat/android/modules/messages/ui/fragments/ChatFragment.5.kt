package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.FormStateUtils
import com.zoho.livechat.android.utils.LogsUtil
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import core.AppUtils
import core.TimeUtils
import extensions.isNotNullOrEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.MessageActionListener
import listeners.AttachmentListener
import listeners.ChatItemListener
import listeners.ChatActionListener
import listeners.ScrollListener
import listeners.LoadMoreListener
import holders.ChatViewHolder
import holders.ChatFooterHolder
import holders.ChatCountDownTimer
import holders.ChatActionsHelper

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener,
    AttachmentListener, View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {

    private var departmentName: String? = null
    private var handOffText: String? = null
    private var handOffAcknowledgement: String? = null
    private var coroutineJob: Job? = null
    private var isFileAttaching = false

    private lateinit var chatViewHolder: ChatViewHolder

    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var chat: SalesIQChat? = null
    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null
    private var handler: Handler? = null
    private var handler2: Handler? = null

    private var bottomSheetHolder: ChatFooterHolder? = null
    private var attachmentViewHolder: ChatActionsHelper? = null
    private var chatInputHolder: ChatCountDownTimer? = null
    private var audioRecorder: WavAudioRecorder? = null
    private var pendingCount: Int = 0
    private var lastTimestamp: Long = 0L
    private var draftText: String? = null

    private val defaultPadding: Int

    private var attachmentPicker: ActivityResultLauncher<Intent>? = null

    private val chatViewModel: ChatViewModel by viewModels()

    // Launches the system file chooser
    private val attachmentLauncher: ActivityResultLauncher<Intent>

    companion object

    /**
     * Pairs a message with a pixel offset used to restore scroll position.
     */
    class MessagePosition(val message: Message, val position: Int)

    /**
     * Every message posted here refreshes the bottom view on the main thread, whatever its
     * contents.
     */
    private inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    override fun onRequestLog() {
        runCatching {
            // Logs are read on the IO dispatcher and shared on the main thread. This happens only
            // for status 2.
            lifecycleScope.launch(Dispatchers.IO) {
                if (chat.isNotNullOrEmpty()) {
                    if (chat?.status == 2) {
                        val logs = LogsUtil.getLogs()
                        withContext(Dispatchers.Main.immediate) {
                            shareLogs(logs)
                        }
                    }
                }
            }
        }.exceptionOrNull()?.let {
            LiveChatUtil.log(it)
        }
    }

    private fun setChatViewWeight(f: Float) {
        chatViewHolder.chatLayout.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // f is a percentage, so 50 becomes 0.5.
            params.W = f / 100
            layoutParams = params
        }
        if (f == 0f) {
            // Changing the height in place does not relayout by itself, hence requestLayout.
            chatViewHolder.chatLayout.layoutParams.height = 0
            chatViewHolder.chatLayout.requestLayout()
        }
    }

    private fun handleProactiveReplyMessage(
        content: String?,
        id: Int?,
    ) {
        // Returns before anything is stored or cleared while a form is already in progress.
        if (LiveChatUtil.isFormContextStarted() && LiveChatUtil.isFormEnabled()) {
            showFormAlert()
            return
        }
        val currTime = TimeUtils.getCurrentTime()
        // True when the chat has no question yet. The first message then becomes the question, and
        // its time is saved in preferences.
        val isQuestion = chat?.question.isNullOrEmpty()
        if (isQuestion) {
            val preferences = AppUtils.getSharedPreferences()
            preferences?.edit()?.apply {
                putString("proactive_question_time", currTime.toString())
                apply()
            }
            chat?.question = content
        }
        val message = MessagesUtil.buildMessage(chat, content, currTime, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), "", if (isQuestion) Message.Type.Question else Message.Type.Text, Message.Status.Sent, id)
        // Takes the form path unless only department suggestions remain, either in the chat
        // suggestions of a chat with a department or in the form suggestions.
        if (LiveChatUtil.isFormEnabled() &&
            !(chat.isNotNullOrEmpty() && chat?.deptid.isNotNullOrEmpty() && LiveChatUtil.hasOnlyDepartmentsSuggestions(FormStateUtils.getChatSuggestions())) &&
            !LiveChatUtil.hasOnlyDepartmentsSuggestions(FormStateUtils.getFormSuggestions())
        ) {
            // The form is enabled and more than department suggestions are left to answer
            chat?.draft = ""
            // Status 1 when the form is skipped, otherwise 7.
            chat?.status = if (FormStateUtils.shouldSkipForm()) 1 else 7
            CursorUtility.syncConversation(chat)
            if (FormStateUtils.shouldSkipForm()) {
                chatViewHolder.messageInput.setText("")
                message?.let { chatViewModel.addMessageBlocking(it) }
                FormStateUtils.setSkipForm(false)
                // Relies on at least one department being returned, and assigns the first.
                val department = DepartmentUtils.getDepartments(false, null, chat?.convID)[0] as Department
                chat?.deptid = department.id
                chat?.departmentName = department.name
                // Synced again so the stored conversation holds the department before the question
                // is sent.
                CursorUtility.syncConversation(chat)
                sendProactiveQuestion(chat)
            } else {
                if (LiveChatUtil.isProActiveFormContextStarted() && content.isNotNullOrEmpty()) {
                    // The input is cleared only once the message is confirmed sent, so a failed
                    // send keeps the text.
                    validateAndSendMessage(content, true) { sent ->
                        if (sent) {
                            chatViewHolder.messageInput.setText("")
                        }
                    }
                } else {
                    chatViewHolder.messageInput.setText("")
                    val proActiveMessage =
                        message?.copy(status = Message.Status.Sent)
                    proActiveMessage?.let { chatViewModel.addMessageBlocking(it) }
                    // Marks the proactive form context as started before sending form messages, so
                    // the next reply takes the branch above.
                    LiveChatUtil.setProActiveFormContextStarted()
                    sendFormMessages(false)
                }
            }
        } else {
            chatViewHolder.messageInput.setText("")
            chat?.draft = ""
            chat?.status = 1
            message?.let { chatViewModel.addMessageBlocking(it) }
            showChatConsent(
                chat,
                LiveChatUtil.getChatConsentConfig(),
            )
        }
    }

    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Any MIME type is allowed; CATEGORY_OPENABLE limits results to content that can be opened
        // as a stream.
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        attachmentLauncher.launch(intent)
    }

    private fun showFileSelectionLimitError(
        maxFileLimit: Int,
        listener: DialogInterface.OnClickListener?,
    ) {
        MobilistenAlertDialog.showDialog(
            context,
            message = String.format(
                getString(R.string.mobilisten_minimum_file_selection_limit_error),
                maxFileLimit,
            ),
            positiveButtonText = getString(R.string.mobilisten_file_upload_dialog_error_select_text),
            positiveButtonClickListener = listener,
            negativeButtonText = getString(R.string.mobilisten_file_upload_dialog_error_cancel_text),
        )
    }

    override fun onReply(message: Message) {
        message.replyTo?.uniqueID?.let {
            var bottomTopHeight = 0
            val bottomSheetViewHeight = chatViewHolder.footerView.height - chatViewHolder.footerView.paddingBottom
            layoutManager?.findViewByPosition(chatViewModel.getMessagePositionUID(message.uniqueID))?.let { messageView ->
                bottomTopHeight = messageView.bottom
            }
            // Stores the footer top minus the bottom of the replying message's view, so the
            // position can be restored after jumping to the replied message. For example, a 200 px
            // footer with 20 px bottom padding and a message bottom at 500 gives -320. An
            // off-screen view leaves the bottom at 0.
            messageScrollDataHelper.addScrollData(MessagePosition(message, bottomSheetViewHeight - bottomTopHeight))
            scrollToMessage(message.replyTo)
        } ?: LiveChatUtil.log("Replied message UID must be non-null")
    }

    private fun sendQuestionWithConsent(chat: SalesIQChat?, text: String, messageType: Int, readMessageFromServer: Boolean, replyMessage: Message.RespondedMessage?) {
        val sharedPreferences = AppUtils.getSharedPreferences()
        val isUserConsent = sharedPreferences?.getBoolean("chat_gdpr_consent", false)
        var question: Message? = null
        val curTime = TimeUtils.getCurrentTime()
        val salesIQChat = this.chat
        if (salesIQChat != null) {
            question = Message.createMessage(
                salesIQChat.convID,
                salesIQChat.visitorid,
                salesIQChat.chid,
                Message.Type.Question,
                Message.Status.Sending,
                curTime,
                "",
                text,
                curTime,
                curTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                replyMessage,
            )
            // The dialog appears only for message type 1 when the stored consent is explicitly
            // false. If preferences are unavailable, isUserConsent is null and the question is
            // sent without asking.
            if (messageType == 1 && isUserConsent == false) {
                var chatConsentDisplayContent = SpannableString(LiveChatUtil.getChatConsentContent())
                // Falls back to the bundled consent text when none is configured.
                if (chatConsentDisplayContent.isEmpty()) {
                    chatConsentDisplayContent = SpannableString(getString(R.string.livechat_gdpr_chatconsent))
                }
                val chatConsentPolicyName = getString(R.string.livechat_gdpr_learnmore)
                val chatConsentPolicyURL = LiveChatUtil.getChatConsentPolicyUrl()
                var chatConsentDisplayContent1: SpannableString = chatConsentDisplayContent
                if (!TextUtils.isEmpty(chatConsentPolicyURL)) {
                    // Appends a clickable, coloured link to the consent policy
                    val spannablePolicyText = SpannableString("$chatConsentDisplayContent $chatConsentPolicyName")
                    // The link spans start one past the consent text to skip the joining space, so
                    // only the policy name is styled. For example, 40 characters of consent text
                    // put the span over indices 41 to the end.
                    spannablePolicyText.setSpan(
                        ChatConsentPolicySpan(chatConsentPolicyURL, this),
                        (chatConsentDisplayContent.length + 1),
                        spannablePolicyText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    spannablePolicyText.setSpan(
                        ForegroundColorSpan(ColorUtils.getThemeColor(activity)),
                        (chatConsentDisplayContent.length + 1),
                        spannablePolicyText.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE,
                    )
                    chatConsentDisplayContent1 = spannablePolicyText
                }
                var chatConsentPositiveButtonContent = LiveChatUtil.getChatConsentPositiveButtonContent()
                var chatConsentNegativeButttonContent = LiveChatUtil.getChatConsentNegativeButttonContent()

                // Missing button labels fall back to bundled strings.
                if (chatConsentPositiveButtonContent.isNullOrEmpty()) {
                    chatConsentPositiveButtonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_accept)
                }
                if (chatConsentNegativeButttonContent.isNullOrEmpty()) {
                    chatConsentNegativeButttonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_decline)
                }
                MobilistenAlertDialog.showDialog(
                    context,
                    getString(R.string.livechat_gdpr_chatconsent_title),
                    chatConsentDisplayContent1,
                    chatConsentPositiveButtonContent,
                    DialogInterface.OnClickListener { dialog, which ->
                        onSendQuestionConfirmed(question, salesIQChat, chat, readMessageFromServer, dialog, which)
                    },
                    negativeButtonText = chatConsentNegativeButttonContent,
                    negativeButtonClickListener = DialogInterface.OnClickListener { dialog, which ->
                        onEditTextRestored(text, dialog, which)
                    },
                    negativeButtonTextColor = ColorUtils.getColor(context, R.color.siq_chillie_red),
                    onCancelListener = DialogInterface.OnCancelListener { dialog ->
                        onEditTextDismissed(text, dialog)
                    },
                )
            } else {
                chatViewModel.addMessageBlocking(question)
                updateQueueLayout()
                // The question is built from this.chat, but sending uses the chat parameter, so
                // both must refer to the same conversation.
                if (chat != null) {
                    // When messages were not read from the server and a waiting time is
                    // configured, the conversation is left as missed instead of sending the
                    // question.
                    if (!readMessageFromServer && LiveChatUtil.getChatWaitingTime() > 0L) {
                        leaveMissedConversation(chat.chid)
                    } else {
                        sendMessage(chat, question, false)
                    }
                }
            }
        }
    }

    private fun readMessageInServerIfPossible() {
        // Runs in the application scope, so the read can finish after the fragment is gone.
        MobilistenCoroutine.applicationScope.launch {
            // First message from others that is unread and has a server-side UID
            val lastUnreadMessage = (chatViewModel.messagesStateFlow.value)?.firstOrNull {
                it?.sender != LiveChatUtil.getAnnonID() && it?.isRead != true &&
                    (it != null && it.isBot.not()) && it.uniqueID.isNotNullOrEmpty() && (it.uniqueID?.contains("_") == true)
            }
            // Reads only in an active chat (status 2) with a visitor id, and only while the chat
            // tab is visible.
            if (lastUnreadMessage.isNotNullOrEmpty() && chat.isNotNullOrEmpty() && chat?.status == 2 && chat?.visitorid.isNotNullOrEmpty() && AppUtils.isChatTabVisible()) {
                chatViewModel.readMessage(chat?.visitorid!!, lastUnreadMessage!!.uniqueID)
            }
        }
    }
}
