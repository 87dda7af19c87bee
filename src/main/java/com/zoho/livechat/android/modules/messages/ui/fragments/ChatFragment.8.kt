package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import chatviews.ChatActionsHelper
import chatviews.ChatCountDownTimer
import chatviews.ChatFooterHolder
import chatviews.ChatViewHolder
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.RespondedMessage
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ChatPrefs
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import extensions.isNotNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import picker.AttachmentPicker
import app.ids.ColorRes
import app.ids.ResourceStrings
import time.TimeUtils

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener,
    View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {

    private var chat: SalesIQChat? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var conversationId: String? = null
    private var departmentName: String? = null
    private var pendingRestore = false
    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null
    private var handler: Handler? = null
    private var draftText: String = ""
    private var lastTimestamp = 0L
    private var chatInputHolder: ChatCountDownTimer? = null
    private var attachmentViewHolder: ChatActionsHelper? = null
    private var bottomSheetHolder: ChatFooterHolder? = null
    private var audioRecorder: WavAudioRecorder? = null
    private var fileUri: Uri? = null


    /**
     * Runs on the IO dispatcher because the file is created on disk first. Any failure inside is
     * logged and then handled by exception type below instead of being thrown.
     */
    fun takePicture() {
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                // The name includes the current time, so each capture gets its own file. If a file
                // with that name already exists, it is deleted and recreated empty so the camera
                // writes into a fresh file.
                val f = ImageUtils.getFileFromDisk("photo_" + TimeUtils.currentTime() + ".jpg")
                if (f.exists()) {
                    f.delete()
                }
                f.createNewFile()
                val photo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context?.let { FileProvider.getUriForFile(it, context?.packageName + ".siqfileprovider", f) };
                } else {
                    f.toUri();
                }
                // Stored before the capture intent is launched, so the result handler can find the
                // photo location.
                ChatPrefs.pendingFileUri = photo
                getTouchListener(this@ChatFragment).launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    // The camera app needs read access to the content URI to write its output
                    // there.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra(MediaStore.EXTRA_OUTPUT, photo)
                })
            }.onFailure { throwable ->
                LiveChatUtil.log(throwable)
                // A SecurityException leads to a camera permission check. Any other failure only
                // shows the "camera not open" toast.
                when (throwable) {
                    is SecurityException -> {
                        // camera permission missing
                        if (isNotNull(activity) && ContextCompat.checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.CAMERA
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            onHideKeyboardRequested(this@ChatFragment)
                        }
                    }

                    else -> MobilistenUtil.showToast(ResourceStrings.livechat_messages_camera_notopen, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    fun clearPendingInput() {
        conversationId = null
    }

    fun resetInputLayout() {
        // Restores the input bar to its resting state. The zero-duration animations below reset
        // the scale at once instead of animating it back.
        updateSendButton(false)
        chatViewHolder.swipeLayout().x = 0.0f
        chatViewHolder.swipeLayout().alpha = 1.0f
        chatViewHolder.alternateLayout().visibility = View.GONE
        chatViewHolder.primaryLayout().visibility = View.VISIBLE
        chatViewHolder.animatedView().animate().scaleX(1.0f).setDuration(0L).start()
        chatViewHolder.animatedView().animate().scaleY(1.0f).setDuration(0L).start()
    }

    fun sendResponse(question: String, responseData: RespondedMessage?) {
        // Branch order matters. An active form context blocks sending entirely. If forms are off,
        // the chat is started directly. If forms are on, a chat must exist, and otherwise nothing
        // happens.
        when {
            LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted()) -> {
                showFormAlert()
            }

            !LiveChatUtil.isFormEnabled() -> {
                // Status 5 is set and synced before the chat starts, so the stored conversation
                // already has the new status.
                chat?.status = 5
                CursorUtility.syncConversation(chat)
                initChat(chat, question, responseData)
            }

            isNotNull(chat) -> {
                if (ChatPrefs.isFormPending()) {
                    ChatPrefs.setFormPending(false)
                    // The chat takes the first entry of the department list for this conversation.
                    val dept = DepartmentUtils.getDepartments(true, null, chat?.convID)[0] as Department
                    chat?.deptid = dept.id
                    chat?.departmentName = dept.name
                    chat?.question = question
                    chat?.status = 5
                    CursorUtility.syncConversation(chat)
                    val ts = TimeUtils.currentTime()
                    // When a form is pending, the question is added locally as Sending and then
                    // sent.
                    val questionMessage = Message.createMessage(
                        chat!!.convID, chat?.visitorid, chat!!.chid, Message.Type.Question,
                        Message.Status.Sending, ts, "", question, ts, ts, LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName()
                    )
                        .copy(respondedMessage = responseData)
                    // The value is true only while the list shows position 0.
                    chatViewModel.addMessageAsync(questionMessage, isFromUser = firstVisiblePosition == 0)
                    sendMessage(chat, questionMessage, false)
                } else {
                    chat?.draft = ""
                    chat?.status = 5
                    chat?.question = question
                    CursorUtility.syncConversation(chat)
                    val ts = TimeUtils.currentTime()
                    // When no form is pending, the question is stored as Sent before the form
                    // messages are sent. It may be null, and then nothing is added.
                    var respondedMessage = MessagesUtil.createQuestionMessage(
                        chat, question, ts, LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(), null, Message.Type.Question, Message.Status.Sent
                    )
                        ?.copy(respondedMessage = responseData)
                    if (respondedMessage != null) {
                        chatViewModel.addMessageBlocking(respondedMessage)
                    }
                    sendFormMessages(true)

                }
            }
        }
    }

    fun validateAndSendMessage(msg: String?, showMsg: Boolean, onCompletion: ((String?) -> Unit)?) {
        // Validation uses the first message in the current list. If that list is null or empty,
        // the method returns without calling onCompletion.
        val message = chatViewModel.messagesStateFlow.value?.firstOrNull() ?: return
        var isValid = true
        var error: String? = null
        val validation = message.meta?.displayCard?.validation
        // Validation runs only when the card defines it and a message was given. Otherwise the
        // input counts as valid.
        if (validation != null && msg != null) {
            isValid = validation.validate(msg)
            error = validation.error
        }
        lifecycleScope.launch {
            // If validation fails with a null error, onCompletion is never invoked.
            if (!isValid) {
                error?.let { err ->
                    onCompletion?.invoke(err)
                }
                return@launch
            }
            if (showMsg) {
                // The callback runs before the response is sent. A null msg only triggers the
                // callback.
                onCompletion?.invoke(null)
                msg?.let {
                    sendResponse(msg, null)
                    updateQueueLayout()
                }
            } else {
                // When the message is not shown, the form message is cleared instead of sending
                // anything.
                chatViewModel.updateFormMessage(null)
                onCompletion?.invoke(null)
            }
        }
    }

    override fun onSendMessage(
        message: String,
        availedOffer: Message.Type?,
        offerId: Any?,
        responseId: String?
    ) {
        // Reply metadata is attached only if at least one of the three fields is set. Otherwise
        // the message goes out as a plain question.
        val responseData = if (availedOffer != null || offerId != null || responseId != null)
            RespondedMessage(
                availedOffer,
                offerId,
                responseId
            ) else null
        chat?.let { currentChat ->
            chatViewHolder.inputField()?.let { LiveChatUtil.hideKeyboard(it) }
            when {
                // Only statuses 2 and 6 send anything. Any other status drops the message after
                // hiding the keyboard.
                currentChat.status == 2 -> {
                    sendReplyMessage(message, responseData)
                }

                currentChat.status == 6 -> {
                    if (LiveChatUtil.requireChatGDPRConsent()) {
                        val welcomeSentence =
                            SpannableString(getString(ResourceStrings.livechat_gdpr_chatconsent))
                        val learnMoreStr = getString(ResourceStrings.livechat_gdpr_learnmore)
                        val url = LiveChatUtil.getChatConsentPolicyUrl()
                        // Without a policy URL, the dialog shows only the consent sentence with no
                        // link.
                        val consentMessage = if (!TextUtils.isEmpty(url)) {
                            // The "+1" skips the joining space, so both spans cover exactly the
                            // learn-more text. For example, a 10-character sentence plus a
                            // 10-character link gives length 21, and the span covers [11, 21).
                            val linkedMessage = SpannableString("$welcomeSentence $learnMoreStr")
                            linkedMessage.setSpan(
                                ConsentLinkSpan(url, this),
                                welcomeSentence.length + 1,
                                linkedMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            linkedMessage.setSpan(
                                ForegroundColorSpan(
                                    ColorUtils.getThemeColor(
                                        activity
                                    )
                                ), welcomeSentence.length + 1, linkedMessage.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            linkedMessage
                        } else {
                            welcomeSentence
                        }
                        // Sending continues only from the accept callback. Dismissing the dialog
                        // goes to the draft handler with the typed message.
                        MobilistenAlertDialog.showDialog(
                            context,
                            getString(ResourceStrings.livechat_gdpr_chatconsent_title),
                            consentMessage, getString(ResourceStrings.livechat_gdpr_chatconsent_accept),
                            { dialog, which -> onReplyConfirmed(this, responseData, message, dialog, which) },
                            null, getString(ResourceStrings.livechat_gdpr_chatconsent_decline), null,
                            ColorUtils.getColor(context, ColorRes.siq_chillie_red),
                            { dialog -> onDraftDialogDismissed(this, message, dialog) }, null, false,
                            false
                        )
                    } else {
                        if (responseData != null) {
                            sendResponse(message, responseData)
                        } else {
                            sendQuestionWithId(message)
                        }
                        updateQueueLayout()
                    }
                }
            }
        }
    }

    fun collectEditOrReplyStates() {
        lifecycleScope.launch {
            // collectLatest drops the work for an older value when a newer one arrives.
            chatViewModel.replyMessageUId.collectLatest { uID ->
                uID?.let {
                    onReplyRequested(uID)
                }
            }
        }

        lifecycleScope.launch {
            chatViewModel.currentEditMessage.collectLatest { msgUID ->
                if (msgUID != null) {
                    // While editing, the animated view is shrunk to zero. The field gets the
                    // message text with the cursor placed at the end.
                    chatViewHolder.animatedView().animate().scaleX(0.0f).duration = 1
                    chatViewHolder.animatedView().animate().scaleY(0.0f).duration = 1
                    chatViewHolder.inputField().requestFocus()
                    chatViewHolder.overlayView().visibility = View.VISIBLE
                    chatViewHolder.contentView().visibility = View.GONE
                    chatViewHolder.inputField().setText(msgUID.message ?: "")
                    chatViewHolder.inputField().setSelection(chatViewHolder.inputField().length())
                } else {
                    val enableEditReply = ChatPrefs.isEnableEditAndReplyMessage()
                    // The view is scaled back only when edit and reply are enabled. The input text
                    // is cleared and the keyboard hidden in every case.
                    if (enableEditReply) {
                        chatViewHolder.animatedView().animate().scaleX(1.0f).duration = 1
                        chatViewHolder.animatedView().animate().scaleY(1.0f).duration = 1
                    }

                    chatViewHolder.overlayView().visibility = View.GONE
                    chatViewHolder.contentView().visibility = View.VISIBLE
                    chatViewHolder.inputField().setText("")
                    LiveChatUtil.hideKeyboard(chatViewHolder.inputField())
                }
            }
        }
    }

    fun sendQuestionWithId(question: String, messageId: Int? = null) {
        if (LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showFormAlert()
        } else {
            if (!LiveChatUtil.isFormEnabled()) {
                initChat(chat, question, null)
            } else {
                // The question is built before the branch and added after it in both cases. In the
                // pending-form case it is changed to Sending first.
                var questionMessage =
                    MessagesUtil.createQuestionMessage(
                        chat, question, TimeUtils.currentTime(), LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(), null, Message.Type.Question, Message.Status.Sent,
                        messageId
                    )
                if (ChatPrefs.isFormPending()) {
                    ChatPrefs.setFormPending(false)
                    val dept = DepartmentUtils.getDepartments(true, null, chat?.convID)[0] as Department
                    chat?.deptid = dept.id
                    chat?.departmentName = dept.name
                    chat?.question = question
                    chat?.status = 5
                    CursorUtility.syncConversation(chat)
                    // This sends the question already stored for this chid, before the new
                    // question message is added.
                    sendMessage(
                        chat,
                        chat?.chid?.let { chatViewModel.getQuestionBlocking(it) },
                        false
                    )
                    questionMessage = questionMessage?.copy(status = Message.Status.Sending)
                } else {
                    chat?.draft = ""
                    chat?.status = 5
                    chat?.question = question
                    CursorUtility.syncConversation(chat)
                    sendFormMessages(true)
                }
                questionMessage?.let { chatViewModel.addMessageBlocking(it) }
            }
        }
    }

    fun onChatSelected(chat: SalesIQChat?) {
        saveGdprConsent()
        sendProactiveQuestion(chat)
    }

    fun saveDraft() {
        if (isNotNull(chat)) {
            // No draft is saved for status 4, or while GDPR chat consent is required.
            if (chat?.status != 4 && !LiveChatUtil.requireChatGDPRConsent()) {
                chat?.draft = chatViewHolder.inputField().text.toString()
                chatViewModel.saveDraft(chat?.draft)
            }
        }
    }

    /**
     * Bound to the main looper, so refreshBottomView always runs on the UI thread no matter which
     * thread posts. Every message triggers it, whatever its what value.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    class MessagePosition(val message: Message, val position: Int)

    companion object
}
