package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import extensions.formatFileSize
import extensions.fromJsonObject
import extensions.isNotNull
import helpers.AppUtils
import helpers.TimeUtils
import java.util.Hashtable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import res.R
import tasks.MessageSendTask
import views.ChatActionsHelper
import views.ChatCountDownTimer
import views.ChatFooterHolder
import views.ChatViewHolder

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener,
    View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {

    private var chatId: String? = null

    private var handler: Handler? = null
    private var handler2: Handler? = null

    private var attachmentViewHolder: ChatActionsHelper? = null

    private var chatFooterHolder: ChatFooterHolder? = null

    private var audioRecorder: WavAudioRecorder? = null
    private var chat: SalesIQChat? = null
    private var departmentId: String? = null

    private var fromNotification = false

    private var handOffText: String? = null
    private var handOffAcknowledgement: String? = null

    private var layoutManager: LinearLayoutManager? = null

    private var messagesAdapter: MessagesAdapter? = null

    private lateinit var chatViewHolder: ChatViewHolder

    private var lastMessage: Message? = null
    private var chatActive = false

    private var isBotHandOffAvailable = false

    private var countDownTimer: ChatCountDownTimer? = null

    private var actionBar: ActionBar? = null

    private var draftText: String = ""

    var toolbar: Toolbar? = null

    /**
     * Any message posted here refreshes the bottom view on the main thread, whatever its content.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    class MessagePosition(val message: Message, val position: Int)

    // Keeps the most recent scroll positions, dropping the oldest beyond maxSize.
    class MessageScrollDataHelper {
        val lastScrolledReplyMessages: MutableList<MessagePosition> by lazy { ArrayList() }

        val maxSize: Int get() = 3

        fun addScrollData(messageScrollData: MessagePosition) {
            // At most maxSize (3) positions are kept: adding a fourth drops the oldest at index 0.
            if (lastScrolledReplyMessages.size >= maxSize) {
                lastScrolledReplyMessages.removeAt(0)
            }
            lastScrolledReplyMessages.add(messageScrollData)
        }

        /**
         * Reading this property removes and returns the newest entry, so each read pops one
         * position; reading twice gives two different results.
         */
        val lastScrollData: MessagePosition?
            get() = if (lastScrolledReplyMessages.isNotEmpty()) {
                lastScrolledReplyMessages.removeAt(lastScrolledReplyMessages.size - 1)
            } else {
                null
            }

        fun clearScrollData() {
            lastScrolledReplyMessages.clear()
        }
    }

    // While the banner is already shown only its text is refreshed; otherwise it is shown for a few seconds.
    fun handleConnectedToBannerVisibility(showBanner: Boolean, attenderName: String?) {
        // The banner text is built on Dispatchers.Default and applied back on the main thread.
        lifecycleScope.launch {
            // chatActive is true only while the banner is on screen, so a second call during that
            // time updates the text without restarting the animation.
            if (this@ChatFragment.chatActive) {
                val attenderName = attenderName ?: chat?.attenderName
                if (attenderName != null) {
                    chatViewHolder.setConnectedBannerText(
                        withContext(Dispatchers.Default) {
                            return@withContext buildBannerMessage(attenderName)
                        }
                    )
                }
            } else {
                if (!showBanner) {
                    chatViewHolder.connectedBannerLayout.visibility = View.GONE
                } else {
                    val connectedBannerHolder = chatViewHolder.connectedBannerLayout
                    (attenderName ?: chat?.attenderName)?.let { attender ->
                        chatViewHolder.setConnectedBannerText(
                            withContext(Dispatchers.Default) {
                                return@withContext buildBannerMessage(attender)
                            }
                        )
                    }
                    // Set before the delays so calls arriving while the banner is visible take the
                    // text-only branch.
                    chatActive = true
                    connectedBannerHolder.visibility = View.VISIBLE
                    bannerShowAnimation?.let {
                        connectedBannerHolder.startAnimation(it)
                    }
                    delay(4000)
                    bannerHideAnimation?.let {
                        connectedBannerHolder.startAnimation(it)
                    }
                    // Waits for the hide animation before GONE, so the banner is on screen about
                    // 4.3 s in total.
                    delay(300)
                    connectedBannerHolder.visibility = View.GONE
                    chatActive = false
                }
            }
        }
    }

    override fun loadMoreMessages(message: Message) {
        // isAtLeast is true only for status 7. Older messages are fetched from the given message's
        // server time.
        if (isNotNull(chat?.visitorid) || chat?.status == 7) {
            chatViewModel.syncMessagesTranscript(
                chat?.convID,
                chat?.visitorid,
                chat!!.chid,
                chat?.rchatid,
                message.serverTime,
                isAtLeast = chat?.status == 7,
                messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.LoadMore
            )
        }
    }

    override fun sendSkipAction() {
        var skipMessage: Message? = null
        if (!AppUtils.isInternetAvailable()) {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        } else {
            if (isNotNull(chatViewHolder.messageEditText)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            }
            chat?.draft = ""
            chat?.lastmsgtime = TimeUtils.currentTime()
            CursorUtility.syncConversation(chat)
            chatViewHolder.messageEditText.setText("")

            // The time is one more than the lastmsgtime stamped above, so the skip message sorts
            // after it.
            skipMessage = createMessage(
                chat,
                "-",
                (TimeUtils.currentTime() + 1),
                status = Message.Status.Sent
            )?.copy(
                meta = fromJsonObject(
                    gson,
                    JsonObject().apply {
                        // Marks the placeholder "-" message as a form message in its meta.
                        addProperty("form_msg", true)
                    },
                    Message.Meta::class.java
                )
            )

            if (isNotNull(skipMessage)) {
                // The second argument is whether the list is showing position 0.
                chatViewModel.addMessageAsync(skipMessage, getFirstVisiblePosition() == 0)

                val messageSendTask = MessageSendTask(
                    chat, LiveChatUtil.getAVUID(), "-",
                    skipMessage.id
                )
                val params = Hashtable<String, String?>()
                params["type"] = "skip"
                params["value"] = "-"
                messageSendTask.setParams(params)
                messageSendTask.setListener(this)
                messageSendTask.start()
            }

        }
    }

    /**
     * Does nothing once the poll has no time left.
     */
    fun startCountDownTimer(votedOn: Long, pollDuration: Int) {
        if (LiveChatUtil.getTimeRemaining(votedOn, pollDuration) > 0) {
            // Cancels any running timer so only one countdown ticks at a time.
            if (isNotNull(countDownTimer)) {
                countDownTimer?.cancel()
            }
            // Remaining time is in seconds: 30 left gives a 30000 ms timer ticking every 1000 ms.
            countDownTimer = ChatCountDownTimer(LiveChatUtil.getTimeRemaining(votedOn, pollDuration) * 1000, 1000)
            countDownTimer?.setListener(this)
            countDownTimer?.start()
        }
    }

    fun updateHandOffOptions(messages: List<Message>) {
        // Reset on every call, so hand-off shows only while the latest list still offers it.
        isBotHandOffAvailable = false

        if (chat?.status == 2 && chat?.isBotAttender == true) {
            // Only the first message is checked, and a typing indicator never counts.
            val parent = messages.firstOrNull()
            val message = parent?.takeIf { it.isTyping == null && it.isBot && isNotNull(it.meta) && it.meta?.canHandOff == true }

            message?.let {
                isBotHandOffAvailable = true
                // Text and acknowledgement are replaced only when a configuration is present;
                // otherwise earlier values stay.
                it.meta?.handOffConfiguration?.let { config ->
                    handOffText = config.text
                    handOffAcknowledgement = config.acknowledgement
                }
            }
        }

        if (AppUtils.isInternetAvailable()) {
            chatViewHolder.noInternetView.visibility = View.GONE
        } else {
            chatViewHolder.noInternetView.visibility = View.VISIBLE
        }

        // Hand-off is hidden while offline even when the bot offers it.
        if (isBotHandOffAvailable && AppUtils.isInternetAvailable()) {
            chatViewHolder.handOffLayout.visibility = View.VISIBLE
            // An empty value leaves the view's current text in place.
            if (!handOffText.isNullOrEmpty()) {
                chatViewHolder.handOffTextView.text = handOffText
            }
            if (!handOffAcknowledgement.isNullOrEmpty()) {
                chatViewHolder.handOffAcknowledgementTextView.text = handOffAcknowledgement
            }
            chatViewHolder.handOffButton.setOnClickListener { onHandOffClicked(this) }
        } else {
            chatViewHolder.handOffLayout.visibility = View.GONE
        }
    }

    fun showFileSizeLimitDialog(isBotChat: Boolean, onClickListener: DialogInterface.OnClickListener) {
        // No dialog is shown when the fragment has no activity.
        activity?.let { context ->
            MobilistenAlertDialog.show(
                context,
                message = if (isBotChat) getString(
                    R.string.mobilisten_bot_file_upload_size_limit_exceeded,
                    formatFileSize(10485760L)
                ) else getString(
                    R.string.mobilisten_file_upload_size_limit_exceeded,
                    formatFileSize(50000000L)
                ),
                positiveButtonText = getString(R.string.mobilisten_file_upload_dialog_error_select_text),
                positiveButtonClickListener = onClickListener,
                negativeButtonText = getString(R.string.mobilisten_file_upload_dialog_error_cancel_text)
            )
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    companion object

}
