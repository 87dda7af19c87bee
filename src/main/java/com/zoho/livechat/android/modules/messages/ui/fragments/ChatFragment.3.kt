package com.zoho.livechat.android.modules.messages.ui.fragments

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.constants.SalesIQConstants.Error.Codes
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.PermissionUtil
import com.zoho.livechat.android.utils.SessionUtil
import core.SDKConfig
import core.TimeUtils
import extensions.isNotNull
import extensions.isNullOrEmpty
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import app.ids.ColorRes
import app.ids.ResourceStrings
import tasks.EmailVerificationTask
import views.ChatCountDownTimer
import views.ChatViewHolder

import java.io.File

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener,
    AttachmentListener, View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener,
    MessageActionListener {

    var lastMessage: Message? = null
    lateinit var chatViewHolder: ChatViewHolder
    var layoutManager: LinearLayoutManager? = null
    var chat: SalesIQChat? = null
    var actionBar: ActionBar? = null
    var toolbar: Toolbar? = null
    var handler2: Handler? = null
    var chatInputHolder: ChatCountDownTimer? = null
    var fileUri: Uri? = null
    var isLoading = false
    var chatId: String? = null
    var draftText: String = ""

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // Every message posted to this handler refreshes the bottom view, whatever its
            // contents.
            refreshBottomView()
        }
    }

    class MessagePosition(val message: Message, val position: Int)

    // Whether the message input may be used in the current chat state.
    val isInputAllowed: Boolean
        get() {
            // Input stays closed while a message is being edited.
            var isAllowed = SDKConfig.isChatEnabled()
                    && getChatViewModel().currentEditMessage.value == null
            if (isAllowed) {
                // Outside the widget flow, a chat must exist and its status must be outside the
                // listed set. In the widget flow, the status is not checked.
                isAllowed = if (!SessionUtil.isWidgetFlow()) isNotNull(chat) && chat?.status !in listOf(
                    7,
                    6,
                    3,
                    4
                ) else true
                if (isAllowed) {
                    isAllowed = !shouldDisableInput()
                    if (isAllowed) {
                        if (isNullOrEmpty(chat?.visitorid) && LiveChatUtil.isFormContextStarted()) {
                            isAllowed = false
                        } else if (isNotNull(chat)) {
                            // The chid is compared case-insensitively against the placeholder id.
                            if ("temp_chid".equals(chat?.chid, true)) {
                                isAllowed = false
                            }
                        }
                        if (isNotNull(chat)) {
                            val value = getChatViewModel().messagesStateFlow.value
                            val first = value?.firstOrNull()
                            // Input stays closed while the first item in the message list is a
                            // typing indicator.
                            if (first != null && first.isTyping == true) {
                                isAllowed = false
                            }
                        }
                    }
                }
            }
            return isAllowed
        }

    // Whether the typed text may be sent and differs from the message currently being edited.
    fun isCurrentMessageEdited(): Boolean {
        if (!SDKConfig.isChatEnabled()) return false

        val isEdited = if (!isNotNull(chat)) {
            if (isNotNull(getLazyValue())) {
                // Trimming removes every character at or below a space, so control characters
                // count as empty text.
                chatViewHolder.messageEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
            } else {
                false
            }
        } else {
            var hasText = chatViewHolder.messageEditText.text.toString().trim().isNotEmpty()
            if (hasText) {
                hasText = !shouldDisableInput()
            }
            if (!hasText) {
                if (chat?.status == 1) {
                    hasText = if (isNotNull(getLazyValue())) {
                        chatViewHolder.messageEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
                    } else {
                        false
                    }
                }
                hasText
            } else {
                val first = getChatViewModel().messagesStateFlow.value?.firstOrNull()
                // This check applies when the first message is a typing indicator, or when it
                // comes from the getLazyValue() sender during form context with a status other
                // than 2.
                if (first != null && ((LiveChatUtil.isFormContextStarted()
                            && chat?.status != 2
                            && isNotNull(getLazyValue())
                            && getLazyValue().equals(first.sender, true))
                            || first.isTyping == true)
                ) {
                    // Sending is then allowed only when the sender matches, a session is active,
                    // and the message is over 30 seconds old. For example, a clientTime of 1000
                    // allows it once the current time passes 31000.
                    isNotNull(getLazyValue())
                            && getLazyValue().equals(first.sender, true)
                            && isNotNull(SessionUtil.getActiveSession())
                            && first.clientTime + 30000 < TimeUtils.getCurrentTimeMillis()
                } else {
                    true
                }
            }
        }

        // If no message is being edited, both comparisons are against null and fail, so any
        // allowed text counts as edited.
        return if (isEdited) {
            !(getChatViewModel().currentEditMessage.value?.content == chatViewHolder.messageEditText.text.toString()
                    || getChatViewModel().currentEditMessage.value?.comment == chatViewHolder.messageEditText.text.toString())
        } else {
            false
        }
    }

    fun checkInputAllowed(): Boolean {
        return isInputAllowed
    }

    override fun onQuestionAnswered(
        chatId: String, message: String, questionId: String
    ) {
        uploadFile(message, questionId)
    }

    fun showFormAlert() {
        MobilistenAlertDialog.show(context,
            message = getString(
                ResourceStrings.livechat_messages_form_alert_message
            ), buttonPositive = getString(ResourceStrings.livechat_common_ok),
            onClickPositive = { dialog, which ->
                onBackConfirmed(dialog, which)
            })
    }

    companion object {
        @JvmStatic
        private fun ChatFragment.onInputDialogShown(
            dialog: AlertDialog,
            linearLayout: LinearLayout,
            input: EditText
        ) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ColorUtil.getColor(context, ColorRes.colorAccent)
            )
            // Focus and the keyboard are requested 80 ms later, not from inside the show callback.
            linearLayout.postDelayed({ focusAndShowKeyboard(input) }, 80)
        }

        @JvmStatic
        private fun ChatFragment.onFilePickResult(result: ActivityResult) {
            val message = lastMessage
            // The pick is handled only when it succeeded and the last message is a file-upload
            // widget; otherwise the result is ignored.
            if (result.resultCode != Activity.RESULT_OK || message == null || message.messageType != Message.Type.WidgetFileUpload) return

            // Collect the picked URIs, preserving order: a multi-select returns ClipData,
            // a single picker result returns data.data.
            val uris: List<Uri?> = if (result.data?.clipData != null) {
                (0 until result.data!!.clipData!!.itemCount).map { result.data!!.clipData!!.getItemAt(it).uri }
            } else {
                if (result.data?.data == null) {
                    MobilistenUtil.showToast(ResourceStrings.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
                    return
                }
                listOf(result.data?.data!!)
            }

            val inputCard = message.meta?.inputCard
            val minLimit: Int = inputCard?.minimumLimit ?: -1
            val maxLimit: Int = inputCard?.maximumLimit ?: -1
            val count = uris.size
            // Both limits are inclusive, and the minimum is checked first. For example, with min 2
            // and max 5, picking 1 file shows the minimum error and picking 6 shows the maximum
            // dialog.
            if (minLimit > count || count > maxLimit) {
                if (minLimit > count) {
                    showFileSelectionLimitError(minLimit) { dialog, _ ->
                        dialog.dismiss()
                        retryMessage(message)
                    }
                } else {
                    showFileLimitDialog(maxLimit) { dialog, _ ->
                        dialog.dismiss()
                        retryMessage(message)
                    }
                }
                return
            }

            // Build one attachment message per picked file and send them together as a single message.
            val batchTime = TimeUtils.getCurrentTimeMillis()
            var allValid = true
            val messages = ArrayList<Message>()
            val tempFiles = ArrayList<File>()
            // A failing file only skips itself, so later files are still read and may show their
            // own dialogs. Any failure clears allValid, and then nothing from the batch is sent.
            uris.forEachIndexed { index, uri ->
                try {
                    // A null entry from ClipData throws here; the catch below logs it and marks
                    // the batch invalid.
                    val size = getFileSize(uri!!)
                    // 10 MB
                    if (size > 10485760L) {
                        showFileSizeLimitDialog(true) { dialog, _ ->
                            dialog?.dismiss()
                            retryMessage(message)
                        }
                        allValid = false
                        return@forEachIndexed
                    }
                    if (uri.path == null) {
                        MobilistenUtil.showToast(ResourceStrings.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
                        allValid = false
                        return@forEachIndexed
                    }
                    val stream = openStream(uri)
                    val rawName = ImageUtils.getFileNameFromUri(uri)
                    val file = ImageUtils.writeFileToCacheDirectory(stream, ImageUtils.getFileName(rawName, batchTime + index))
                    tempFiles.add(file!!)
                    val mimeType = context?.contentResolver?.getType(uri)
                    // A null result drops this file from the batch without clearing allValid.
                    createAttachmentMessage(file, mimeType, size, rawName, batchTime + index)?.let { messages.add(it) }
                } catch (e: Throwable) {
                    LiveChatUtil.log(e)
                    allValid = false
                }
            }

            chat?.let { chat ->
                if (allValid && isNotNull(chat.chid) && isNotNull(chat.visitorid) && isNotNull(chat.rchatid)) {
                    // Every message carries the ids of the whole batch, in pick order, including
                    // its own.
                    val ids = messages.map { it.id }
                    getChatViewModel().sendAllAsSingleMessage(
                        chat.convID,
                        chat.chid,
                        chat.visitorid!!,
                        messages.map {
                            it.copy(
                                extras = it.extras?.copy(
                                    attachmentIds = ids
                                )
                            )
                        }
                    )
                }
            }
        }

        @JvmStatic
        private fun ChatFragment.onEmailEntered(input: EditText) {
            LiveChatUtil.hideKeyboard(input)
            val emailID = input.text.toString()
            // The trimmed text must contain an email match (find, not a full match). The untrimmed
            // text is what gets shown and sent.
            if (emailID.trim().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(emailID.trim()).find()) {
                MobilistenAlertDialog.show(context,
                    message = getString(ResourceStrings.livechat_gdpr_emailconfirm, emailID),
                    buttonPositive = getString(ResourceStrings.livechat_gdpr_emailconfirm_send),
                    onClickPositive = { _, _ ->
                        onEmailConfirmed(emailID)
                    },
                    buttonNegative = getString(ResourceStrings.livechat_gdpr_emailconfirm_change),
                    onClickNegative = { _, _ ->
                        showEmailTranscriptDialog()
                    })
            } else {
                Toast.makeText(context, ResourceStrings.livechat_messages_email_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        private fun ChatFragment.onEmailConfirmed(emailID: String) {
            val list = ArrayList<String>()
            list.add(emailID)
            EmailVerificationTask(chat?.chid, chat?.visitorid, list) { text, code, _ ->
                onChatError(text, code)
            }.start()
        }

        @JvmStatic
        private fun ChatFragment.showChatErrorDialog(code: Int) {
            var message = ""
            var buttonText = ""
            // Only an invalid conversation id leads to a dialog; any other code leaves message
            // empty and nothing is shown.
            if (code == Codes.INVALID_CONVERSATION_ID.code) {
                message = getString(ResourceStrings.mobilisten_conversation_deleted)
                buttonText = getString(ResourceStrings.mobilisten_common_okay)
                // Status 4 is one of the statuses that close input in isInputAllowed.
                chat?.status = 4
            }
            if (message.isNotEmpty() && buttonText.isNotEmpty()) {
                if (isNotNull(view)) {
                    LiveChatUtil.hideKeyboard(view)
                }
                // Both the button and the dismiss handler finish the activity.
                showAlert(message, buttonText, { _, _ ->
                    activity?.finish()
                }, {
                    activity?.finish()
                })
            }
        }

        @JvmStatic
        private fun ChatFragment.onCameraPermissionResult(isGranted: Boolean?) {
            // A null result throws here.
            if (isGranted!!) {
                takePicture()
            } else if (shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                MobilistenUtil.showToast(ResourceStrings.mobilisten_permission_camera_denied, Toast.LENGTH_SHORT)
            } else {
                PermissionUtil.showPermissionDialog(activity, 305, resources.getString(ResourceStrings.livechat_permission_camera))
            }
        }
    }
}
