package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.ConfigUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import extensions.deserialize
import extensions.getColorFromAttribute
import extensions.isValueNotBlank
import extensions.parseContent
import holders.ChatActionsHelper
import holders.ChatCountDownTimer
import holders.ChatFooterHolder
import holders.ChatViewHolder
import java.text.DecimalFormat
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import preferences.PreferenceUtil
import app.ids.ColorRes
import app.ids.ResourceStrings
import tasks.MessageSendTask
import time.TimeUtils

@Suppress("LocalVariableName","MemberVisibilityCanBePrivate", "FunctionName")
class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener,
    AttachmentListener, View.OnTouchListener, ChatItemListener, LoadMoreListener, MessageActionListener,
    ScrollListener {
    private var departmentName: String? = null
    private var departmentId: String? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null
    private var bottomSheetHolder: ChatFooterHolder? = null
    private var audioRecorder: WavAudioRecorder? = null
    private var fileUri: Uri? = null
    private var countDownTimer: ChatCountDownTimer? = null
    private var chat: SalesIQChat? = null
    private lateinit var chatViewModel: ChatViewModel
    private var handler: Handler? = null
    private var isScrollSuppressed = false
    private val attachmentFlow by lazy { AttachmentFlow() }
    /**
     * This is lazy, so it reads chat once, on first access. Later changes to chat do not change
     * the result.
     */
    private val isFileSharingEnabled by lazy { ConfigUtil.isFileSharingEnabled(this.chat) }
    private var handler2: Handler = MainThreadHandler()
    private var attachmentViewHolder: ChatActionsHelper? = null
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var scrollListener: ChatScrollListener? = null
    var isAtBottom = false

    /**
     * Every message posted to this handler, whatever its contents, refreshes the bottom view on
     * the main thread.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    fun isInputEnabled(): Boolean {
        return isFileSharingEnabled
    }

    fun getChatViewModel(): ChatViewModel {
        return chatViewModel
    }

    fun updateQueueLayout2() {
        val message = getString(ResourceStrings.livechat_messages_endchat_confirmation)
        val confirmationForegroundColor = ForegroundColorSpan(
            ColorUtils.resolveColor(
                context,
                android.R.attr.textColorPrimary
            )
        )
        val spannableStringBuilder = SpannableStringBuilder(message)
        // The colour span covers the whole confirmation text.
        spannableStringBuilder.setSpan(confirmationForegroundColor, 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        MobilistenAlertDialog.show(
            context,
            message = spannableStringBuilder,
            positiveButtonText = getString(ResourceStrings.mobilisten_chat_menu_option_end),
            positiveButtonClickListener = DialogInterface.OnClickListener { di, i ->
                onEndChatConfirmed(this, di, i)
            },
            positiveButtonColor = ColorUtils.resolveColor(context, ColorRes.siq_chillie_red),
            negativeButtonText = getString(ResourceStrings.livechat_requestlog_negative_button)
        )
    }

    override fun updateQueueTime(milliseconds: Long) {
        // The banner is left unchanged while a chat start is in progress.
        if (ConversationsHelper.getChatStartInProgress()) return
        val numberFormat: NumberFormat = DecimalFormat("00")
        // Example: 3,725,000 ms gives 1 h, 2 min, 5 s and shows "01:02" plus the hour unit.
        // Seconds are dropped whenever hours are non-zero. 125,000 ms gives "02:05" plus the
        // minute unit.
        val hours = milliseconds / 3600000
        val minutes = milliseconds / 60000 % 60
        val seconds = milliseconds / 1000 % 60
        var remaining_time = ""
        if (hours != 0L) remaining_time += numberFormat.format(hours)
        if (minutes != 0L) {
            if (hours != 0L) remaining_time += ":"
            remaining_time += numberFormat.format(minutes)
        }
        if (seconds != 0L && hours == 0L) {
            if (minutes != 0L) remaining_time += ":"
            remaining_time += numberFormat.format(seconds)
        }
        val context =
            ZohoLiveChat.getApplicationManager()?.getAppContext()?.applicationContext
        if (hours != 0L) remaining_time += " " + context?.getString(ResourceStrings.time_unit_hour_h) else if (minutes != 0L) remaining_time += " " + context?.getString(
            ResourceStrings.time_unit_minute_m
        ) else if (seconds != 0L) remaining_time += " " + context?.getString(ResourceStrings.time_unit_second_s)

        val waitingQueueText = context?.resources?.getString(
            ResourceStrings.livechat_chat_queue_banner_timeremaining,
            remaining_time
        )
        val spannableWaitingQueueTime = SpannableStringBuilder()
        // Under 1000 ms all three parts are zero and remaining_time stays empty, so the subtitle
        // keeps its previous text.
        if (remaining_time.isNotEmpty()) {
            spannableWaitingQueueTime.append(waitingQueueText)
            val str = spannableWaitingQueueTime.toString()
            // Bold starts at the first place the time text appears in the formatted banner string.
            val startIndex = str.indexOf(remaining_time)
            val endIndex = startIndex + remaining_time.length
            spannableWaitingQueueTime.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val lastChar = spannableWaitingQueueTime.length
            // The colour span covers as many trailing characters as the time text has.
            val firstChar: Int = spannableWaitingQueueTime.length - remaining_time.length
            val subTitleColor =
                chatViewHolder.getQueueBannerView().context.getColorFromAttribute(ColorRes.siq_chat_queuebanner_subtitle_textcolor)
            spannableWaitingQueueTime.setSpan(
                ForegroundColorSpan(subTitleColor),
                firstChar,
                lastChar,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            chatViewHolder.getQueueBannerSubtitleView().text = spannableWaitingQueueTime
            chatViewHolder.getQueueBannerSubtitleView().setTextColor(ColorUtils.resolveColor(chatViewHolder.getQueueBannerSubtitleView().context, ColorRes.siq_chat_queuebanner_subtitle_textcolor))
        }
    }

    suspend fun initializeRecyclerView(convId: String?, chatId: String?) {

        val messageList = emptyList<Message>()
        // With reverseLayout, position 0 is the newest message at the bottom. A first visible
        // position of 0 therefore means the list is showing the latest messages.
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        layoutManager.stackFromEnd = true
        this.layoutManager = layoutManager
        // The adapter gets the chat held before the reload below.
        messagesAdapter =
            MessagesAdapter(messageList, chat, layoutManager.reverseLayout, this) { isActionAllowed ->
                if (isActionAllowed && (chat?.status == 2)) {
                    getHelper(this).setRecyclerView(getChatViewHolder(this).getRecyclerView())
                } else {
                    getHelper(this).setRecyclerView(null)
                }
            }
        // post defers the callback until the view has been laid out and measured.
        chatViewHolder.getRecyclerView().post { onRecyclerMeasured(this) }
        messagesAdapter?.setListener(this)
        chatViewHolder.getRecyclerView().layoutManager = layoutManager
        chatViewHolder.getRecyclerView().adapter = messagesAdapter
        // scrollListener must be assigned before this call, or the !! throws.
        chatViewHolder.getRecyclerView().addOnScrollListener(scrollListener!!)
        withContext(Dispatchers.IO) {
            // A non-blank conversation id takes priority over the chat id.
            chat = if(convId.isValueNotBlank()) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chatId)

            // A non-blank visitor id implies chat is non-null, so chat!! below cannot throw in
            // that branch. Status 7 also turns on message highlighting.
            if((chat?.visitorid).isValueNotBlank() || (chat != null && chat?.status == 7)) {
                chatViewModel.syncMessagesTranscript(
                    convID = chat?.convID,
                    visitorId = chat?.visitorid,
                    chatId = chat!!.chid,
                    rchatId = chat?.rchatid,
                    highlightMessage = (chat != null && chat?.status == 7),
                    isInitialSync = true,
                    syncType = SyncMessagesTranscriptUseCase.MessageSyncType.Bottom)
                isScrollSuppressed = true
            }
            if(chatViewModel.isActionEnabled(MessageAction.Reply)) {
                // View work cannot run on the IO dispatcher, so this switches to Main.
                withContext(Dispatchers.Main) {
                    initializeRecyclerViewAction(this@ChatFragment)
                }
            }
        }
        // This runs after the IO block, so it sees the chat that was just loaded.
        chat?.let { chatViewModel.setAndRefreshCurrentConversationData(it.convID, it.chid) }

        chatViewHolder.getScrollToBottomButton().setOnClickListener { view -> onScrollButtonClick(this, view) }

    }

    fun sendVisitorDetail(visitorDetail: String, isSelfSend: Boolean, time: Long?) {
        val messageTime = time ?: TimeUtils.getCurrentTime()
        // A self-sent detail creates a local message marked form_msg. Otherwise an existing
        // message, whose temp id is the time string, is set back to Sending.
        if (isSelfSend) {
            val message = MessagesUtil.createMessage(
                chat,
                visitorDetail,
                messageTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                null,

                Message.Type.Text,
                Message.Status.Sending
            )
            val msg = message?.copy(meta = getGson().deserialize(JsonObject().apply {
                addProperty("form_msg", true)
            }, Message.Meta::class.java))
            if(msg.isValueNotBlank()) {
                // The second argument is true only when the list is already at the newest message.
                chatViewModel.addMessageAsync(msg, getFirstVisiblePosition() == 0)
            }
        } else {
            if (this.chat?.chid != null) {
                chatViewModel.updateMessageStatus(
                    chid = chat?.chid!!,
                    tempMsgId = time.toString(),
                    status = Message.Status.Sending
                )
            }
        }
        // The detail is stored under whichever visitor field the settings name. Other field types
        // store nothing.
        val config = ConfigUtil.getChatSettings()
        if (config.isValueNotBlank() && config?.getData()?.getVisitorField().isValueNotBlank()) {
            val visitorInfo = config?.getData()?.getVisitorField()?.getFieldType()
            when {
                visitorInfo?.equals("visitor_name", ignoreCase = true) ?: false -> {
                    PreferenceUtil.putValue(
                        MobilistenUtil.SharedPreferences.getPreferences(),
                        PreferenceKey.VisitorName,
                        visitorDetail
                    )
                }
                visitorInfo?.equals("visitor_email", ignoreCase = true) ?: false -> {
                    ZohoLiveChat.VisitorDetails.setEmail(visitorDetail)
                }
                visitorInfo?.equals("visitor_phone", ignoreCase = true) ?: false -> {
                    ZohoLiveChat.VisitorDetails.setPhone(visitorDetail)
                }
            }
        }
        updateQueueLayout()
        // The send task's id is the same time string that the status update above uses as the temp
        // id.
        val msgSendTask = MessageSendTask(
            chat,
            LiveChatUtil.getAVUID(),
            visitorDetail,
            messageTime.toString()
        )
        // Results come back through this fragment's listener methods.
        msgSendTask.setCallback(this)
        msgSendTask.start()
    }

    fun sendMessageToChat(chat: SalesIQChat?, message: Message?) {
        // Nothing is sent unless both chid and visitorid are non-blank. When they are, message
        // must be non-null.
        if ((chat?.chid).isValueNotBlank() && (chat?.visitorid).isValueNotBlank()) {
            chatViewModel.sendMessage(
                conversationId = chat?.convID,
                chatId = chat?.chid!!,
                visitorId = chat?.visitorid!!,
                content =  (message!!.content),
                type = message.messageType,
                tempId = message.id,
                attachment = message.attachment,
                extras = message.extras,
                respondedMessage = message.respondedMessage)
        }
    }

    fun sendReplyMessage(textMessage: String?, respondedMessage: Message.RespondedMessage?) {
        if (textMessage.isValueNotBlank()) {
            // The list is not scrolled while a message is being edited.
            if(getChatViewModel().currentEditMessage.value == null) {
                scrollToLatest()
            }
            val messageTime = TimeUtils.getCurrentTime()
            var message: Message? = null
            var meta : Message.Meta?  = null
            if(respondedMessage != null) {
                // The replied-to message is stored as JSON under card_data in the meta.
                meta = getGson().deserialize(JsonObject().apply {
                    add("card_data", getGson().toJsonTree(respondedMessage))
                }, Message.Meta::class.java)
            }
            val msg = MessagesUtil.createMessage(
                chat,
                textMessage,
                messageTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName())
            if(msg != null) {
                message = msg.copy(meta = meta, respondedMessage = respondedMessage, parsedContent = parseContent(textMessage))
            }
            if(message != null) {
                // The message is shown locally before it is sent.
                chatViewModel.addMessageAsync(message, getFirstVisiblePosition() == 0)
            }
            // lastmsgtime is updated even when no message could be created.
            chat?.lastmsgtime = messageTime
            if(message != null) {
                sendMessageToChat(chat, message)
            }
        }
    }

    class MessagePosition(
        val message: Message,
        val position: Int)

    companion object
}
