package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import chatviews.ChatCountDownTimer
import chatviews.ChatViewHolder
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.FormUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import extensions.ViewVisibilityUtil
import extensions.isNotNullOrEmpty
import formatters.TextFormatter
import helpers.AppUtils
import helpers.TimeUtils
import java.text.DecimalFormat
import java.text.NumberFormat
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import requests.ConversationsRequest
import res.R
import tasks.MessageSendTask

class ChatFragment :
    LiveChatFragment(),
    View.OnClickListener,
    TextWatcher,
    ChatActionListener,
    AttachmentListener,
    View.OnTouchListener,
    ScrollListener,
    ChatItemListener,
    LoadMoreListener,
    MessageActionListener {

    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var chat: SalesIQChat? = null
    private var conversationId: String? = null
    private var departmentId: String? = null
    private var draftText: String? = ""
    private lateinit var chatViewModel: ChatViewModel
    private var coroutineJob: Job? = null
    private var pendingView: View? = null
    private var isLayoutListenerAdded = false

    companion object

    class MessagePosition(val message: Message, val position: Int)

    /**
     * Tries DocumentFile first and falls back to the provider's OpenableColumns.SIZE; returns -1
     * when neither gives a size, including for a directory or when the fragment has no context.
     */
    fun getFileSize(uri: Uri): Long {
        var fileSize: Long
        fileSize = if (context != null) {
            val fileInfo = context?.let {
                DocumentFile.fromSingleUri(it, uri)
            }
            if (fileInfo?.exists() == true && fileInfo.isDirectory == false) {
                fileInfo.length()
            } else {
                -1
            }
        } else {
            -1
        }
        /**
         * -1 means DocumentFile gave no size, so the provider is queried instead; a null or empty
         * cursor leaves -1 in place.
         */
        if (fileSize == -1L) {
            val returnCursor = activity?.contentResolver?.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            if (returnCursor != null && returnCursor.moveToFirst()) {
                val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                fileSize = returnCursor.getLong(sizeIndex)
            }
            // Closed on every path that got a cursor, including when it had no rows.
            returnCursor?.close()
        }
        return fileSize
    }

    override fun onTimerTick(millisUntilFinished: Long) {}

    private var countDownTimer: ChatCountDownTimer? = null

    /**
     * Seconds in, milliseconds out: 90 seconds remaining becomes a 90000 ms timer ticking every
     * 1000 ms.
     */
    fun startQueueTimer(targetStartDateInSec: Long, durationInSec: Int) {
        val remainingTime = LiveChatUtil.getTimeRemaining(targetStartDateInSec, durationInSec)
        // The previous timer is cancelled first so its ticks stop before the replacement starts.
        if (isNotNullOrEmpty(countDownTimer)) {
            countDownTimer!!.cancel()
        }
        if (remainingTime < 0) {
            onTimerFinish()
        }
        val timeLeftInMillis = remainingTime * 1000
        // A negative remainder runs with Long.MAX_VALUE, so this timer does not finish by itself
        // even though onTimerFinish was already called.
        countDownTimer = ChatCountDownTimer(if (timeLeftInMillis < 0) Long.MAX_VALUE else timeLeftInMillis, 1000)
        countDownTimer!!.setListener(this)
        countDownTimer!!.start()
    }

    fun updateQueueLayout() {
        if (isNotNullOrEmpty(chat) && chat!!.canShowQueueLayout()) {
            // Captured before posting so the posted block uses the scroll state at call time, not
            // at layout time.
            val isDisabled = findFirstVisibleItemPosition() == 0
            chatViewHolder.queueLayout.visibility = View.VISIBLE
            chatViewHolder.queueLayout.post {
                onQueueLayoutPosted(isDisabled, this)
            }

            // Pads to two digits: position 3 shows as "03", 12 stays "12".
            val formatter: NumberFormat = DecimalFormat("00")
            val position = formatter.format(LiveChatUtil.getLong(chat?.queuePosition).toLong())
            chatViewHolder.queuePositionView.text = position
            // Any non-positive start, end or position hides the queue and stops the countdown
            // instead of starting a timer.
            if (chat!!.queueStartTime <= 0L || chat!!.queueEndTime <= 0L || chat!!.queuePosition <= 0) {
                chatViewHolder.queueLayout.visibility = View.GONE
                if (isNotNullOrEmpty(countDownTimer)) {
                    countDownTimer!!.cancel()
                }
            } else {
                // Duration is position times queueEndTime: position 3 with 60 gives 180 seconds
                // counted from queueStartTime.
                startQueueTimer(
                    chat!!.queueStartTime,
                    LiveChatUtil.getInteger((chat!!.queuePosition * chat!!.queueEndTime).toLong()).toInt()
                )
            }
        } else {
            chatViewHolder.queueLayout.visibility = View.GONE
            if (isNotNullOrEmpty(countDownTimer)) {
                countDownTimer!!.cancel()
            }
        }
        // Runs on every path so the options menu is rebuilt for the new queue state.
        activity?.invalidateOptionsMenu()
    }

    private var pendingCount = 0

    /**
     * Change department
     *
     * @param dept custom department
     */
    fun changeDepartment(dept: Department) {
        // Without connectivity or a chat nothing changes locally; the user only sees a toast.
        if (AppUtils.isInternetAvailable() && isNotNullOrEmpty(chat)) {
            if (isNotNullOrEmpty(chatViewHolder.messageEditText)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            }
            // Department is set and synced before the message is built, so the stored conversation
            // already names the new department.
            chat?.deptid = dept.id
            chat?.setDepartmentName(dept.name)
            CursorUtility.INSTANCE.syncConversation(chat)
            val ctime = TimeUtils.getServerTime()
            val msg = Message.createMessage(
                chat!!.convID,
                chat?.visitorid,
                chat!!.chid,
                Message.Type.Text,
                Message.Status.Sending,
                ctime,
                "",
                dept.name,
                ctime,
                ctime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName()
            )
            // The scroll flag is true only when the list's first visible position is 0.
            getViewModel().addMessageAsync(
                msg,
                findFirstVisibleItemPosition() == 0
            )

            // Reuses msg.id so the send result refers to the message just added in Sending state.
            MessageSendTask(
                chat,
                LiveChatUtil.getAVUID(),
                dept.name,
                msg.id
            ).run {
                setListener(this@ChatFragment)
                start()
            }
        } else {
            Toast.makeText(
                context,
                R.string.livechat_common_nointernet,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun refreshConversations() {
        ConversationsRequest(chat?.visitorid, true).execute()
    }

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message posted here refreshes the bottom view; its what and contents are ignored.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    private var isAtBottom = false

    /**
     * Set up chat input
     */
    fun setupChatInput() {
        isAtBottom = false
        // Reconnects only when the adapter reports a status other than CONNECTED.
        if (LiveChatAdapter.v() != LiveChatAdapter.Status.CONNECTED) {
            TimeUtils.connect()
        }
        chatViewHolder.restrictedInputLayout.visibility = View.GONE
        onQueueEnded()
        chatViewHolder.inputContainer.visibility = View.VISIBLE
        chatViewHolder.messageInputLayout.visibility = View.VISIBLE
        chatViewHolder.messageInputLayout.alpha = 1f
        chatViewHolder.messageEditText.isEnabled = true
        chatViewHolder.messageEditText.addTextChangedListener(this)
        chatViewHolder.messageEditText.setOnEditorActionListener { view, actionId, event ->
            onMessageEditorAction(this, view, actionId, event)
        }

        chatViewHolder.messageEditText.setHint(R.string.livechat_message_input_hint)
        setInputOptionsEnabled(true)
        updateInputActions()
        chatViewHolder.messageEditText.requestFocus()
        LiveChatUtil.showKeyboard(chatViewHolder.messageEditText)
    }

    fun startConversation(chat: SalesIQChat) {
        // Without a department id no conversation is started; the failure is logged and a generic
        // error toast shown.
        if (isNotNullOrEmpty(chat.deptid)) {
            conversationId = chat.convID
            getViewModel().startNewConversation(
                chat.convID,
                chat.deptid!!,
                chat.status,
                chat.attenderEmail,
                chat.attenderid,
                chat.isBotAttender
            )
        } else {
            LiveChatUtil.log("Department Id is Null")
            MobilistenUtil.showToast(getString(R.string.mobilisten_general_failure_error), Toast.LENGTH_LONG)
        }
    }

    override fun openBotCardImage(message: Message) {
        // Any Throwable from building or starting the intent is only logged.
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            val intent = Intent(context, ViewBotCardImageActivity::class.java)
            intent.putExtra("IMAGEDNAME", TextFormatter.getInstance().format(message.displayName).toString())
            intent.putExtra("IMAGETIME", message.serverTime)
            intent.putExtra("IMAGEID", message.id)
            intent.putExtra("IMAGEURI", message.meta?.displayCard?.image)
            startActivity(intent)
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    fun removeLayoutListener() {
        // The flag keeps removal to once per registration.
        if (isLayoutListenerAdded) {
            chatViewHolder.parentLayout.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            isLayoutListenerAdded = false
        }
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
    }

    /**
     * Starts new conversation
     *
     * @param chat SalesIQChat
     */
    fun startNewConversation(chat: SalesIQChat?, question: Message?, insertMessage: Boolean) {
        // Cleared before the coroutine starts, so the same view is not hidden again by a later
        // call.
        pendingView?.let { ViewVisibilityUtil.hideView(it) }
        pendingView = null
        lifecycleScope.launch {
            // The input clears even when chat is null and the coroutine returns next.
            chatViewHolder.messageEditText.setText("")
            if (!isNotNullOrEmpty(chat)) return@launch

            if (insertMessage && isNotNullOrEmpty(question)) {
                getViewModel().addMessage(question!!)
            }

            val department = DepartmentUtils.getDepartment(chat!!.deptid)
            // Without a question, the first stored message of this chid decides whether to go on.
            val message = question
                ?: getViewModel().getFirstMessage(null, chat.chid)

            // An unavailable department with a positive waiting time shows the wait screen and
            // skips both department selection and continuation.
            if (department?.isAvailable() == false && LiveChatUtil.getChatWaitingTime() > 0) {
                LiveChatUtil.setFormContextCompleted()
                showChatWaitingTime(this@ChatFragment, chat.chid)
            } else {
                // With no message found nothing further happens.
                if (isNotNullOrEmpty(message)) {
                    if (chat.deptid == null) {
                        val formContext = FormUtils.getDepartments()
                        if (isNotNullOrEmpty(formContext)) {
                            showDepartmentSelection(this@ChatFragment, chat.isTriggeredChat)
                        } else if (LiveChatUtil.isFormEnabled()) {
                            LiveChatUtil.syncFormConfiguration {
                                // After syncing, a single department continues directly, otherwise the user picks one
                                if (isNotNullOrEmpty(FormUtils.getDepartments())) {
                                    if (LiveChatUtil.hasOnlySingleDepartment(
                                            this@ChatFragment.chat?.convID,
                                            FormUtils.getDepartments()
                                        )
                                    ) {
                                        continueConversation(this@ChatFragment, chat)
                                    } else {
                                        showDepartmentSelection(this@ChatFragment, chat.isTriggeredChat)
                                    }
                                }
                            }
                        }
                    } else {
                        // Continues unless the last message failed; a missing last message also
                        // continues.
                        val inFailureMessage = getViewModel().getLastMessage(null, chat.chid)
                        if (inFailureMessage?.status != Message.Status.Failure) {
                            LiveChatUtil.setFormContextCompleted()
                            continueConversation(this@ChatFragment, chat)
                        }
                    }
                }
            }
        }
    }

    fun showChatConsent(chat: SalesIQChat, question_id: Int) {
        val prefs = AppUtils.getPreferences()
        val accepted = prefs?.getBoolean(
            "chat_gdpr_consent",
            false
        )

        // Consent is asked only for question 1 when the stored flag is false; with no preferences
        // accepted is null and the chat starts directly.
        if (question_id == 1 && (accepted == false)) {
            val chatConsentSpannableString = SpannableString(getString(R.string.livechat_gdpr_chatconsent))

            var txtconsentMsg: SpannableString
            val learnMore = getString(R.string.livechat_gdpr_learnmore)
            val chatConsentPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
            if (!TextUtils.isEmpty(chatConsentPolicyUrl)) {
                txtconsentMsg = SpannableString("$chatConsentSpannableString $learnMore")
                // Spans start one past the consent text to skip the joining space: 40 characters
                // of consent puts the link from index 41 to the end.
                txtconsentMsg.setSpan(
                    LinkSpan(chatConsentPolicyUrl!!),
                    chatConsentSpannableString.length + 1,
                    txtconsentMsg.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                txtconsentMsg.setSpan(
                    ForegroundColorSpan(
                        ColorUtils.getAccentColor(activity)
                    ),
                    chatConsentSpannableString.length + 1,
                    txtconsentMsg.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            } else {
                // Without a policy URL the dialog shows only the consent text, with no link.
                txtconsentMsg = chatConsentSpannableString
            }
            MobilistenAlertDialog.show(
                context,
                getString(R.string.livechat_gdpr_chatconsent_title),
                txtconsentMsg,
                getString(R.string.livechat_gdpr_chatconsent_accept),
                { di, which ->
                    onChatConsentAccepted(this@ChatFragment, chat, di, which)
                },
                negativeButtonText = getString(R.string.livechat_gdpr_chatconsent_decline),
                negativeButtonListener = { di, which ->
                    onChatConsentDeclined(chat, this@ChatFragment, di, which)
                },
                negativeButtonColor = ColorUtils.getColor(
                    context,
                    R.color.siq_chillie_red
                )
            )
        } else {
            initiateChat(chat)
        }
    }

}
