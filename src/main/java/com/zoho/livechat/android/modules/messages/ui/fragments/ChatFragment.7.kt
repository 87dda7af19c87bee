package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.ArticlesFragment
import com.zoho.livechat.android.ui.fragments.ChatViewFragment
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import delegates.LazyDelegate
import helpers.ObjectsHelper
import holders.ChatBottomSheetHolder
import holders.ChatFooterHolder
import holders.ChatViewHolder
import launchers.ResultLauncher
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import time.TimeUtils
import uploads.FileUploader
import java.io.File
import java.io.IOException
import java.util.UUID

class ChatFragment : ChatViewFragment(), View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener, View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener,
    MessageActionListener {

    var departmentName: String? = null
    var conversationId: String? = null
    var pendingView: View? = null
    var lastTimestamp: Long? = null
    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var chat: SalesIQChat? = null
    var toolbar: Toolbar? = null
    var handler: Handler? = null
    var messageHandler: Handler? = null
    var footerHolder: ChatFooterHolder? = null
    var bottomSheetHolder: ChatBottomSheetHolder? = null
    var audioRecorder: WavAudioRecorder? = null
    var fileUri: Uri? = null
    var isBottomHidden: Boolean = false
    var lastTimestamp2: Long = 0
    var elapsedSeconds = 0
    var isLoading: Boolean = false
    var refreshHandler: RefreshHandler? = null
    var chatId: String? = null
    var departmentId: String? = null
    var draftText = ""
    var isAtBottom: Boolean = false
    val lazyDelegate: LazyDelegate
    var resultLauncher: ResultLauncher? = null

    class MessagePosition(val message: Message, val position: Int)

    /**
     * Every message, whatever its code, refreshes the bottom view on the main thread.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    fun sendEnteredText(text: String?) {
        if (!isAtBottom) {
            isAtBottom = true
        }
        draftText = ""
        // With no chat yet, the text starts a new one and the method returns before the status
        // switch is reached.
        chat ?: run {
            sendTextToNewChat(text)
            updateQueueLayout()
            refreshBottomView()
            return
        }

        // A status not listed here sends nothing, although draftText has already been cleared
        // above.
        when (chat?.status) {
            // When masking is on and the text holds a card number, nothing is sent here; the
            // dialog callbacks decide whether and how the text goes out.
            2 -> if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(text)) {
                MobilistenAlertDialog.show(context, null, getString(R.string.livechat_gdpr_creditcardmask), getString(R.string.livechat_gdpr_creditcardmask_ok), { dialog, which ->
                    onSendMaskedConfirmed(this, text, dialog, which)
                }, null, getString(R.string.livechat_gdpr_creditcardmask_cancel), { dialog, which ->
                    onSendMaskedRetry(this, text, dialog, which)
                }, null, null, null, false, false)
            } else {
                sendTextMessage(text)
            }

            7 -> {
                sendTextToReopenedChat(text)
                updateQueueLayout()
                refreshBottomView()
            }

            6 -> {
                chatViewHolder.getInputView().setText("")
                sendTextToWaitingChat(text)
                updateQueueLayout()
                refreshBottomView()
            }

            1, 5 -> if (LiveChatUtil.isFormContextStarted()) {
                sendTextMessage(text, true)
            } else {
                chat?.apply { draft = "" }
                chat?.apply { question = text }
                CursorUtility.syncConversation(chat)

                chatViewHolder.getInputView().setText("")
                val now = TimeUtils.now()
                // One timestamp fills all three time fields, so the pending message has matching
                // times.
                val msg =
                    Message.newMessage(chat!!.convID, chat?.visitorid, chat!!.chid, Message.Type.Text, Message.Status.Sending, now, "", text, now, now, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())

                // A placeholder chid (matched ignoring case) or a triggered chat has no server
                // conversation yet, so one is started with this message instead of posting into an
                // existing one.
                if (chat?.chid.equals("temp_chid", true) || chat?.isTriggeredChat == true) {
                    startNewConversation(chat, msg, true)
                } else {
                    sendMessageToChat(chat!!, msg)
                }
            }

            // These statuses reopen the chat: attender fields are blanked, status becomes 1 and
            // the state is synced before the broadcast, so receivers read the reopened chat.
            4, 3 -> {
                hideLoadingView()
                chat?.apply {
                    draft = ""
                }
                chat?.apply {
                    attenderName = ""
                    attenderEmail = ""
                    attenderid = ""
                    attenderImgkey = ""
                }
                chatViewHolder.getInputView().setText("")
                // The same reopen time becomes lastmsgtime and, as a string, the answered-question
                // time, keeping both in step.
                val reopenTime = addReopenQuestion(text)
                chat?.apply {
                    lastmsgtime = reopenTime
                }
                chat?.apply {
                    status = 1
                }
                CursorUtility.syncConversation(chat)
                // The refresh broadcast is skipped silently when no application instance is
                // available.
                Intent("receivelivechat").apply {
                    this.putExtra("message", "refreshchat")
                    this.putExtra("chid", chat?.chid)
                }.also {
                    ZohoLiveChat.getApplicationManager()?.application?.let { app ->
                        LocalBroadcastManager.getInstance(app).sendBroadcast(it)
                    }
                }

                chat?.chid?.also {
                    // Feedback messages from the earlier session are removed once the chat is
                    // reopened.
                    chatViewModel.deleteMessage(it, Message.Type.Feedback)
                    onQuestionAnswered(it, text, reopenTime.toString())
                }
            }
        }
    }

    fun uploadFile(type: String?, filePath: String?) {
        FileUploader(type, chat?.visitorid, filePath, chat?.chid) { chid, responseCode, message ->
            onFileUploaded(this, chid, responseCode, message)
        }.upload()
    }

    /**
     * lastTimestamp2 is set before message 0 is posted, so the first refresh already has a start
     * time; stopTimer removes the same code.
     */
    fun startTimer() {
        lastTimestamp2 = System.currentTimeMillis()
        elapsedSeconds = 0
        isLoading = true
        chatViewHolder.getTimerView().text = ""
        refreshHandler?.sendEmptyMessage(0)
    }

    override fun onMessageLongClick(message: Message) {
        showMessageActions(message)
    }

    /**
     * The bottom area stays hidden until stopVoiceRecording clears the flag.
     */
    fun startVoiceRecording() {
        isBottomHidden = true
        startTimer()
        this.lastTimestamp = TimeUtils.now()
        // The file name comes from lastTimestamp, so two recordings started in the same instant
        // would share a file.
        val file = File(ImageUtils.fileCache.getmDirectory(), "Voice_note_" + this.lastTimestamp + ".mp3")
        // A failed createNewFile is only logged; the recorder is still pointed at the path.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                LiveChatUtil.log(e)
            }
        }
        fileUri = Uri.fromFile(file)

        // The recorder is configured in this order: output file, prepare, record mode, then start.
        audioRecorder = WavAudioRecorder.create(chatViewHolder.getRecorderView(), activity)
        audioRecorder?.setOutputFile(file.absolutePath)
        audioRecorder?.prepare()
        audioRecorder?.setRecordMode(true)
        audioRecorder?.start()
    }

    /**
     * The insets listener is installed only when a root decor view exists and the view is not at
     * the bottom; a later call replaces the earlier listener.
     */
    fun setupWindowInsets() {
        if (getRootDecorView() != null && !isViewAtBottom()) {
            ViewCompat.setOnApplyWindowInsetsListener(getRootDecorView()!!) { view, insets ->
                onApplyWindowInsets(this, view, insets)
            }
        }
    }

    fun stopTimer() {
        this.lastTimestamp2 = 0
        this.isLoading = false
        refreshHandler?.removeMessages(0)
    }

    fun startNewConversation(chat: SalesIQChat?, message: Message?, fromChat: Boolean) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showChatConsentDialog(message?.content) { dialog, which ->
                onResendConfirmed(this, chat, message, fromChat, dialog, which)
            }
        } else {
            resendRequest(chat, message, fromChat)
        }
    }

    fun sendQuestionMessage(content: String?) {
        if (!isAtBottom) {
            isAtBottom = true
        }
        draftText = ""
        if (chat == null) {
            // The conversation id is generated once and reused for later calls while chat is still
            // null.
            if (conversationId == null) {
                conversationId = UUID.randomUUID().toString()
            }
            // Without a known chatId the chat uses the "temp_chid" placeholder until a real id
            // arrives.
            val chid = chatId ?: "temp_chid"
            chatViewModel.setAndRefreshCurrentConversationData(conversationId!!, chid)
            val newChat = SalesIQChat(conversationId, chid, null, TimeUtils.now(), 1)
            newChat.deptid = departmentId
            newChat.departmentName = departmentName
            newChat.setTopSyncCompleted(true)
            newChat.question = content
            newChat.lastmsgtime = TimeUtils.now()
            // Without a consent requirement the chat is persisted at once; with one, it is only
            // held in the field here.
            if (!LiveChatUtil.requireChatGDPRConsent()) {
                CursorUtility.syncConversation(newChat)
            } else {
                chat = newChat
            }

            initChat(newChat, content, null)

            updateQueueLayout()
            refreshBottomView()
        } else {
            when (chat?.status) {
                2 -> if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(content)) {
                    MobilistenAlertDialog.show(context, null, getString(R.string.livechat_gdpr_creditcardmask), getString(R.string.livechat_gdpr_creditcardmask_ok), { dialog, which ->
                        onSendTextConfirmed(this, content, dialog, which)
                    }, null, getString(R.string.livechat_gdpr_creditcardmask_cancel), { dialog, which ->
                        onSendPlainConfirmed(this, content, dialog, which)
                    }, null, null, null, false, false)
                } else {
                    sendTextMessage(content)
                }

                7 -> {
                    chatViewHolder.getInputView().setText("")
                    sendTextToReopenedChat(content)
                    updateQueueLayout()
                    refreshBottomView()
                }

                6 -> {
                    chatViewHolder.getInputView().setText("")
                    sendTextToWaitingChat(content)
                    updateQueueLayout()
                    refreshBottomView()
                }

                1, 5 -> {
                    chat?.apply {
                        draft = ""
                    }
                    // With consent required the chat is not synced here; the send waits on the
                    // consent dialog in startNewConversation.
                    if (!LiveChatUtil.requireChatGDPRConsent()) {
                        CursorUtility.syncConversation(chat)
                    }

                    val now = TimeUtils.now()
                    val currentChid = chat?.chid
                    // With no chid no message is built, so question becomes null and nothing is
                    // sent below.
                    val tempMsg = if (chat != null && currentChid != null) {
                        Message.newMessage(chat!!.convID, chat?.visitorid, currentChid, Message.Type.Question, Message.Status.Sending, now, "", content, now, now, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())
                    } else {
                        null
                    }
                    chat?.apply {
                        question = tempMsg?.content
                    }
                    // On the new-conversation path the input is not cleared here.
                    if (chat?.chid.equals("temp_chid", true) || chat?.isTriggeredChat == true) {
                        startNewConversation(chat, tempMsg, true)
                    } else {
                        chatViewHolder.getInputView().setText("")
                        if (tempMsg != null) {
                            sendMessageToChat(chat!!, tempMsg)
                        }
                    }
                }

                4, 3 -> {
                    hideLoadingView()
                    chat?.apply {
                        draft = ""
                    }
                    chat?.apply {
                        attenderName = ""
                        attenderEmail = ""
                        attenderid = ""
                        attenderImgkey = ""
                    }

                    chatViewHolder.getInputView().setText("")
                    // This path also hides the keyboard, unlike the same branch in
                    // sendEnteredText.
                    LiveChatUtil.hideKeyboard(chatViewHolder.getInputView())
                    val timestamp = addReopenQuestion(content)
                    chat?.apply {
                        lastmsgtime = timestamp
                    }
                    chat?.apply {
                        status = 1
                    }
                    CursorUtility.syncConversation(chat)
                    Intent("receivelivechat").apply {
                        this.putExtra("message", "refreshchat")
                        this.putExtra("chid", chat?.chid)
                    }.also { intent ->
                        ZohoLiveChat.getApplicationManager()?.application?.let { app ->
                            LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
                        }
                    }
                    chat?.chid?.also { chid ->
                        chatViewModel.deleteMessage(chid, Message.Type.Feedback)
                        onQuestionAnswered(chid, content, timestamp.toString())
                    }
                }
            }
        }
    }

    fun stopVoiceRecording() {
        stopTimer()
        isBottomHidden = false
        // The recorder is dropped after release, so a second stop does nothing.
        if (ObjectsHelper.isNotNull(audioRecorder)) {
            audioRecorder?.stop()
            audioRecorder?.release()
            audioRecorder = null
        }
    }

    override fun openArticles() {
        val fragment = ArticlesFragment().apply {
            arguments = Bundle().apply {
                putString("chid", chat?.chid)
            }
        }
        // The articles screen is added over the chat with a back-stack entry, so Back returns to
        // the chat; nothing happens without an activity.
        activity?.supportFragmentManager?.beginTransaction()
            ?.add(R.id.siq_articles_framelayout, fragment, ArticlesFragment::class.java.name)
            ?.addToBackStack(ArticlesFragment::class.java.name)
            ?.commit()
    }

    /**
     * Unlike stopTimer, this leaves isLoading and any queued refresh messages untouched.
     */
    fun resetTimer() {
        lastTimestamp2 = 0
        elapsedSeconds = 0
        chatViewHolder.getTimerView().text = ""
    }

    companion object {}
}
