package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import com.google.gson.JsonObject
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ChatSessionState
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.GsonHelper
import extensions.IdUtils
import extensions.isNotNull
import extensions.isNullOrEmpty
import java.util.ArrayList
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import resources.StringResources
import timing.TimeUtils
import viewholders.ChatViewHolder

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener,
    View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {

    /**
     * Bound to the main looper, so refreshBottomView runs on the UI thread whichever thread posts;
     * the message contents are ignored.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    lateinit var chatViewHolder: ChatViewHolder

    var chat: SalesIQChat? = null
    var chatId: String? = null
    var departmentId: String? = null
    var conversationId: String? = null
    var departmentName: String? = null

    fun sendQuestion(question: String?, duration: Int?) {
        // A missing conversation id gets a random UUID and a missing chat id falls back to
        // temp_chid. The UUID is stored back, so later calls reuse it.
        val conversationId = this.conversationId ?: java.util.UUID.randomUUID().toString()
        val chatId = this.chatId ?: "temp_chid"
        this.conversationId = conversationId

        chatViewModel.setAndRefreshCurrentConversationData(conversationId, chatId)

        val newChat = SalesIQChat(conversationId, chatId, null, TimeUtils.now(), 1)
        newChat.deptid = departmentId
        newChat.departmentName = departmentName
        newChat.isTopSyncCompleted = true
        newChat.question = question
        val pendingForm = ChatSessionState.getCurrentForm()
        val pendingForm2 = ChatSessionState.getPendingForm()
        val attenderName = when {
            // Trimming drops every char up to ' ' (space and control chars), so a blank form name
            // falls back to the default introduction name. With no current or pending form it
            // stays null.
            isNotNull(pendingForm) -> pendingForm.name()?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: getString(StringResources.livechat_messages_prechatform_introduction_name)
            isNotNull(pendingForm2) -> pendingForm2.name()?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: getString(StringResources.livechat_messages_prechatform_introduction_name)
            else -> null
        }
        newChat.lastmsgtime = TimeUtils.now()
        CursorUtility.syncConversation(newChat)
        chat = newChat
        val message = Message.createQuestion(
            newChat.convID, newChat.visitorid, newChat.chid,
            Message.Type.Question, Message.Status.Sending, newChat.time, "",
            question, newChat.time, newChat.time, LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(), duration
        )
        // Takes the direct-send path when a form is already running, or when only department
        // suggestions exist and there is a single department or none is set yet. Otherwise the
        // question is kept and form messages are shown.
        if (ChatSessionState.isFormStarted() || (LiveChatUtil.hasOnlyDepartmentsSuggestions(ChatSessionState.getDepartmentSuggestions()) && (LiveChatUtil.hasOnlySingleDepartment(newChat.convID, pendingForm) || LiveChatUtil.hasOnlySingleDepartment(newChat.convID, pendingForm2) || isNullOrEmpty(newChat.deptid)))) {
            chatViewModel.addMessageAsync(message, firstVisiblePosition == 0)
            ChatSessionState.setFormStarted(false)
            // Uses the first department returned for this conversation as the chat's department.
            val department = DepartmentUtils.getDepartments(false, null, newChat.convID)[0]
            newChat.deptid = department.id
            newChat.departmentName = department.name
            if (ChatSessionState.isFormStarted()) {
                newChat.attenderName = attenderName
            }
            newChat.lastmsgtime = TimeUtils.now()
            CursorUtility.syncConversation(newChat)
            // The chat is replaced by the record looked up by chatId, which may be the temp_chid
            // fallback.
            chat = LiveChatUtil.getChat(chatId)
            sendMessage(newChat, chatViewModel.getQuestionBlocking(newChat.chid), false)
            return
        }
        // Stored blocking, and as Sent, before the form messages are added.
        chatViewModel.addMessageBlocking(message.copy(status = Message.Status.Sent))
        sendFormMessages(false)
    }

    fun isPendingAgentChat(): Boolean {
        return isInputEnabled2() && (chat?.isBotAttender != true) && (chat?.status == 2)
    }

    fun showFileLimitDialog(fileLimit: Int, positiveButtonListener: DialogInterface.OnClickListener?) {
        MobilistenAlertDialog.show(
            context = context,
            message = String.format(getString(StringResources.mobilisten_maximum_file_selection_limit_error), fileLimit),
            positiveButonText = getString(StringResources.mobilisten_file_upload_dialog_error_select_text),
            positiveButonListener = positiveButtonListener,
            negativeButonText = getString(StringResources.mobilisten_file_upload_dialog_error_cancel_text)
        )
    }

    fun showMessageActions(message: Message) {
        chatViewHolder.inputField.clearFocus()
        messageActionsBottomSheet.chat = chat
        messageActionsBottomSheet.message = message
        messageActionsBottomSheet.show(
            parentFragmentManager,
            "message_actions",
            enableEditAction = chatViewModel.isActionEnabled(MessageAction.Edit),
            enableDeleteAction = chatViewModel.isActionEnabled(MessageAction.Delete),
            enableReplyAction = chatViewModel.isActionEnabled(MessageAction.Reply)
        )
    }

    fun sendFormMessages(extractQna: Boolean) {
        // The input is cleared before any form message is built.
        chatViewHolder.inputField.setText("")
        val form = ChatSessionState.getCurrentForm()
        val currentMillis = TimeUtils.now()
        val currentForm = form
        val formMeta = form?.meta()?.let {
            MessagesUtil.createMeta(
                chat?.convID,
                it
            )
        }
        // Null when the form has no meta. Otherwise it is the form meta with input hidden.
        val hiddenMeta2 = formMeta?.copy(hideInput = true)
        // Requires chat to be set; chat!! throws otherwise. Times are offset by one ms so the form
        // reply sorts after the question stamped earlier, e.g. currentMillis 1000 gives 1001.
        val controlMessage = Message.createText(
            chat!!.convID, chat?.visitorid,
            chat!!.chid, Message.Type.Text, Message.Status.Sent,
            currentMillis + 1, "",
            currentForm?.text(), currentMillis + 1, currentMillis + 1,
            null, null, hiddenMeta2, currentForm?.id()
        )
        if (isNotNull(form)) {
            var attName: String? = null
            var isBotAttender = false
            var attId: String? = null
            if (extractQna && isNotNull(chat)) {
                attName = chat?.attenderName
                isBotAttender = chat!!.isBotAttender
                attId = chat?.attenderid
            }
            // Blank attender details fall back to the form's sender
            attId = attId?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: "form_sender"
            attName = attName?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: form.name()
            attName = attName?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }
                ?: getString(StringResources.livechat_messages_prechatform_introduction_name)

            if (chat?.status != 7) {
                LiveChatUtil.setFormContextStarted()
            }
            val message = controlMessage.copy(
                senderId = attId,
                sender = Message.Sender(
                    attName,
                    IdUtils.toId(
                        attName
                    )
                ),
                isBotReply = isBotAttender
            )
            // A card form adds the message with its full meta. A suggestions form adds a text copy
            // with hidden input. A form with neither adds nothing, but the draft is still loaded.
            if (isNotNull(form.meta()) && isNotNull(form.meta().card())) {
                chatViewModel.addMessageAsync(message, firstVisiblePosition == 0)
            } else if (isNotNull(form.meta()) && isNotNull(form.meta().suggestions())) {
                val textMessage = message.copy(
                    type = Message.Type.Text,
                    id = (currentMillis + 1).toString(),
                    uniqueId = (currentMillis + 1).toString(),
                    time = currentMillis + 1,
                    serverTime = currentMillis + 1,
                    meta = hiddenMeta2
                )
                chatViewModel.addMessageAsync(textMessage, firstVisiblePosition == 0)
            }

            chatViewModel.loadDraftIntoConversation()
        } else {
            // A pending form that offers one department starts the conversation straight away,
            // with no greeting or inline form.
            if (LiveChatUtil.hasOnlyDepartmentsSuggestions(ChatSessionState.getPendingForm())) {
                val pendingForm = ChatSessionState.getPendingForm()
                if (LiveChatUtil.hasOnlySingleDepartment(pendingForm, extractQna, chat?.convID)) {
                    startNewConversation(chat, if (form != null) controlMessage else null, form != null)
                    return
                }
            }

            // Unlike the current-form branch, this path marks the form context started whatever
            // the chat status.
            LiveChatUtil.setFormContextStarted()
            val pendingForm = ChatSessionState.getPendingForm()
            var attName: String? = null
            var isBotAttender = false
            var attId: String? = null
            if (extractQna && isNotNull(chat)) {
                attName = chat?.attenderName
                isBotAttender = chat!!.isBotAttender
                attId = chat?.attenderid
            }
            attId = attId?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: "form_sender"
            // A blank attender name falls back to the pending form's name, then to the default
            // introduction name.
            if (attName == null || attName.trim { it <= ' ' }.isEmpty()) {
                if (isNotNull(pendingForm)) {
                    attName = pendingForm.name()
                }
            }
            attName = attName?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }
                ?: getString(StringResources.livechat_messages_prechatform_introduction_name)

            // Meta parsed from {"hide_input": true}, so the inline form hides the text input.
            val hideInputJson = JsonObject()
            hideInputJson.addProperty("hide_input", true)
            val greetingMeta = GsonHelper.fromJson(gson, hideInputJson, Message.Meta::class.java)
            // The default greeting is used unless the pending form has a non-blank title
            val greetingResId: Int? = if (isNotNull(pendingForm) && isNotNull(pendingForm.title)) {
                if (pendingForm.title.trim().isEmpty()) {
                    StringResources.livechat_messages_prechatform_introduction_greeting_message
                } else {
                    null
                }
            } else {
                StringResources.livechat_messages_prechatform_introduction_greeting_message
            }
            // Resource text when an id was chosen, otherwise the pending form's non-blank title.
            val greetingText = greetingResId?.let { getString(it) } ?: pendingForm?.title
            val introductionMessage = controlMessage.copy(
                status = Message.Status.Sent,
                contentResourceId = greetingResId,
                content = greetingText,
                senderId = attId,
                sender = Message.Sender(
                    attName,
                    IdUtils.toId(
                        attName
                    )
                ),
                isBotReply = isBotAttender
            )
            val messages = ArrayList<Message>()
            messages.add(introductionMessage)
            // The greeting is at +1 and the inline form at +2, so the form always sorts right
            // after it, e.g. 1001 then 1002.
            val formTime = currentMillis + 2
            // Inline pre-chat form shown right after the greeting
            messages.add(
                introductionMessage.copy(
                    type = Message.Type.InlineForm,
                    id = formTime.toString(),
                    contentResourceId = StringResources.livechat_messages_prechatform_inline_message,
                    content = getString(StringResources.livechat_messages_prechatform_inline_message),
                    time = formTime,
                    serverTime = formTime,
                    meta = greetingMeta,
                    sortTime = formTime
                )
            )
            chatViewModel.syncMessagesAsync(messages, 1L)
        }

    }

    /**
     * True only when the input is empty, input is allowed, the attender isn't a bot, no edit is in
     * progress and chat status is 2. A null chat gives false.
     */
    fun isInputEnabled(): Boolean {
        return isInputEmpty() && isAllowed() && (chat?.isBotAttender != true) && chatViewModel.currentEditMessage.value == null && (chat?.status == 2)
    }

    class MessagePosition(val message: Message, val position: Int)
}
