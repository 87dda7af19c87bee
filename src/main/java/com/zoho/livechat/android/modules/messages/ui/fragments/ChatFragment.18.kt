package com.zoho.livechat.android.modules.messages.ui.fragments

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.isNotNull
import holders.ChatCountDownTimer
import holders.ChatFooterHolder
import holders.ChatViewHolder
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import resources.R
import uihelpers.AppUtils

class ChatFragment : LiveChatFragment(), View.OnClickListener,
    TextWatcher, ChatActionListener, AttachmentListener, View.OnTouchListener, ScrollListener,
    ChatItemListener, LoadMoreListener, MessageActionListener {
    private var viewModel: ChatViewModel? = null

    //ui
    private lateinit var chatViewHolder: ChatViewHolder
    private var messagesAdapter: MessagesAdapter? = null
    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null
    private var handler: Handler? = null
    private var uiHandler: Handler? = null
    private var chatInputHolder: ChatCountDownTimer? = null
    private var bottomSheetHolder: ChatFooterHolder?= null
    private var fileUri: Uri? = null
    private var isBottomHidden = false
    private var pendingCount = 0
    private var lastUpdatedTime = 0L
    private var isLoading = false
    private var chatHandler: ChatHandler? = null
    private var dialog: AlertDialog? = null
    private var draftText: String? = ""
    private var isAtBottom = false
    private var scrollListener: MessageScrollDataHelper? = null
    private var pendingView: View? = null
    private var selectedMessage: Message? = null

    private var chatId: String? = null
    private var pendingMessage: String? = null

    //local
    private var chat: SalesIQChat? = null
    private var conversationId: String? = null
    private var departmentName: String? = null

    companion object

    class MessageWithPosition(val message: Message, val position: Int)

    /**
     * Every message delivered to this handler, whatever its `what` or payload, re-runs
     * refreshBottomView on the main looper, so background code can request a redraw without
     * touching views itself.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    fun refreshBottomView() {

        // The actions layout is the message helper's anchor only in status 2 with a non-bot
        // attender. In every other state the anchor is cleared so it does not attach to a view
        // that may be hidden.
        if (chat?.status == 2 && chat?.isBotAttender != true) {
            messageHelper.setAnchorView(chatViewHolder.actionsLayout)
        } else {
            messageHelper.setAnchorView(null)
        }


        // Status 3 or 4 takes this branch, which never shows the input. The input is only hidden
        // once isAtBottom has been set by the other branch on an earlier pass.
        if (isNotNull(chat) && (chat?.status == 4 || chat?.status == 3)) {
            if (isAtBottom) {
                chatViewHolder.inputLayout.visibility = View.GONE
                chatViewHolder.infoLayout.visibility = View.GONE
                // The text watcher and editor action are detached along with the hidden input, so
                // typing events stop reaching this fragment.
                chatViewHolder.msgEditText.removeTextChangedListener(this)
                chatViewHolder.msgEditText.setOnEditorActionListener(null)
                LiveChatUtil.hideKeyboard(
                    chatViewHolder.inputLayout
                )
            }

            // This callback is asynchronous, so the reopen layout may change after updateFooter
            // below has already run.
            chatViewModel.isMultipleChatRestrictedAsync {
                val reopenEnabled = LiveChatUtil.isReopenEnabled()
                // The reopen option needs all three: reopen enabled, multiple chats not
                // restricted, and an active session.
                if (reopenEnabled && !it && getSessionActive()) {
                    with(chatViewHolder) {
                        with(reopenLayout) {
                            visibility =
                                View.VISIBLE
                        }
                        this@ChatFragment.setTitle()
                        with (reopenButton){
                            setOnClickListener { reopenChat() }
                        }
                    }
                } else {
                    chatViewHolder.reopenLayout.visibility = View.GONE

                }
            }


            updateFooter()
        } else {
            // Recorded here so a later switch to status 3 or 4 will hide the input.
            isAtBottom = true

            chatViewHolder.reopenLayout.visibility = View.GONE
            // While the bottom is hidden, the input stays as it was even in an open chat.
            if (!isBottomHidden) {
                with(chatViewHolder) {
                    inputLayout.visibility = View.VISIBLE
                    infoLayout.visibility = View.GONE
                    inputContainer.visibility = View.VISIBLE
                }
            }

            // Disabled input is dimmed to 0.38 alpha and loses its listeners, so no text or editor
            // events are handled.
            if (shouldDisableInput()) {
                LiveChatUtil.hideKeyboard(
                    chatViewHolder.inputLayout
                )
                with(chatViewHolder.inputContainer) {
                    alpha = 0.38f
                }
                with(chatViewHolder.msgEditText) {
                    removeTextChangedListener(this@ChatFragment)
                    setOnEditorActionListener(null)
                    isEnabled = false
                }
                updateSendButton(true)
                // The hint changes only if the last operator message is a "pending" action or
                // carries a typed input card. Otherwise the current hint stays.
                chatViewModel.getLastOperatorMessage { lastMessage ->
                    if (isNotNull(lastMessage?.meta) && "pending".equals(
                            lastMessage?.meta?.action,
                            ignoreCase = true
                        )
                    ) {
                        resetInputView()
                        chatViewHolder.msgEditText.setText("")
                        chatViewHolder.msgEditText.setHint(R.string.livechat_bot_action_pending_wait)
                    } else if (isNotNull(lastMessage?.meta?.inputCard) && isNotNull(lastMessage?.meta?.inputCard?.type)) {
                        resetInputView()
                        chatViewHolder.msgEditText.setText("")
                        chatViewHolder.msgEditText.setHint(R.string.livechat_bot_input_hint)
                    }

                    updateAttachButtonState()
                }

            } else {
                val utsBot = UtsHelper.getWaitingChatDetails(conversationId)
                // A waiting chat with a bot id keeps the field disabled and dimmed, even though
                // input is not otherwise disabled.
                if (utsBot?.botId == null) {
                    with(chatViewHolder.inputContainer) {
                        alpha = 1.0f
                    }
                    chatViewHolder.msgEditText.isEnabled = true
                } else {
                    chatViewHolder.msgEditText?.isEnabled = false
                    chatViewHolder.inputContainer?.alpha = 0.38f
                }

                // The listeners removed in the disabled and status 3/4 paths are attached again
                // here.
                with(chatViewHolder.msgEditText) {
                    addTextChangedListener(this@ChatFragment)
                    setOnEditorActionListener { v, actionId, event ->
                        onEditorAction2(
                            this@ChatFragment,
                            v,
                            actionId,
                            event
                        )
                    }
                }


                // The draft is restored only when no reply or edit is in progress, so it never
                // replaces the text of those.
                if (isNotNull(chat) && chat?.status != 4 && chat?.draft?.isNotEmpty() == true && (chatViewModel.replyMessageUId.value.isNullOrEmpty()) && (chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty())) {
                    setInputText(chatViewHolder.msgEditText, chat?.draft)
                }
                chatViewHolder.msgEditText.setHint(R.string.livechat_message_input_hint)
                updateSendButton(false)
            }

            updateAttachButtonState()
            updateFooter()
        }
    }

    override fun onCancelMessageTransfer(chatId: String, messageId: String) {
        chatViewModel.cancelMessageTransfer(chatId, messageId)
    }


    fun onEmailTranscriptClick() {
        val dialogBuilder = context?.let { MobilistenAlertDialog.createBuilder(it) }
        val inputLayout = LinearLayout(activity)
        inputLayout.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val input = EditText(activity)
        input.typeface = AppUtils.getRegularTypeface()
        val dialogBoxLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Margins of 16dp on the left, top and right; the bottom is 0.
        dialogBoxLayoutParams.setMargins(
            AppUtils.dpToPx(16f), AppUtils.dpToPx(16f), AppUtils.dpToPx(16f), 0
        )
        input.layoutParams = dialogBoxLayoutParams
        // The field is prefilled with the visitor email when one is set.
        if (isNotNull(ZohoLiveChat.Visitor.getEmail())) {
            setInputText(input, ZohoLiveChat.Visitor.getEmail())
        }
        inputLayout.addView(input)

        dialogBuilder?.setView(inputLayout)
        dialogBuilder?.setTitle(R.string.livechat_messages_email_dialog_title)
        dialogBuilder?.setPositiveButton(R.string.livechat_messages_email_send) { di, which ->
            confirmEmailInput(
                input,
                this,
                di,
                which
            )
        }
        val dialog = dialogBuilder?.create()
        // After create(), the positive button also gets an EmailTranscriptClickHandler bound to
        // the same input and dialog.
        dialog?.let { MobilistenAlertDialog.setPositiveButtonAction(it, EmailTranscriptClickHandler(input, it)) }
        dialog?.setOnShowListener { onInputDialogShown(dialog, this, inputLayout, input, it) }
        dialog?.show()
    }

    fun reloadChat() {
        // With a chat present its chid is used, even if null. Without one, chatId is used, or
        // "temp_chid" when that is null too.
        AppUtils.updateOpenedChat(
            AppUtils.isChatWindowOpen(),
            chat?.chid.let { if (isNotNull(chat)) chat?.chid else (chatId ?: "temp_chid") })
        refreshBottomView()
        updateQueueLayout()
        updateAttachButtonState()
        setTitle()
        updateQueueLayout2()
        syncMessages()

    }


    fun onChatError(ch_id: String?, error_code: Int) {
        // Errors for any chat other than the current one are ignored.
        if (isNotNull(chat) && chat?.chid == ch_id) {
            if (error_code == SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code) {
                // For an invalid conversation id, the stored conversation is deleted before the
                // error is shown.
                CursorUtility.deleteConversation(
                    ZohoLiveChat.getApplicationManager()?.context?.contentResolver,
                    LiveChatUtil.getString(chat?.visitorid),
                    ch_id,
                    true,
                    false
                )
            }
            // The error UI is posted to the UI thread, so this method can be called from any
            // thread.
            activity?.runOnUiThread {
                handleErrorCode(
                    error_code,
                    this
                )
            }
        }
    }


    override fun onSuggestionSelected(
        suggestionsLayout: View,
        message: String,
        type: Message.Type?,
        file_name: String?,
        recId: String?
    ): Boolean {
        // A responded message is built only if at least one of type, file_name or recId is given.
        val respondedMessage = if (type != null || file_name != null || recId != null) {
            Message.RespondedMessage(type, file_name, recId)
        } else {
            null
        }
        return if (chat != null) {
            if (chatViewHolder.msgEditText != null) {
                LiveChatUtil.hideKeyboard(
                    chatViewHolder.msgEditText
                )
            }
            // Only status 2 returns true. Status 5 or 6 returns false even after a message is
            // sent, and every other status sends nothing.
            if (chat?.status == 2) {
                sendReplyMessage(
                    message,
                    respondedMessage
                )
                return true
            } else if (chat?.status == 6 || chat?.status == 5) {
                // The tapped suggestions view is kept in pendingView for later use.
                pendingView = suggestionsLayout
                if (!LiveChatUtil.isFormEnabled()) {
                    respondedMessage?.let {
                        sendResponse(message, it)
                    } ?: sendMessage(message)


                } else if (LiveChatUtil.requireChatGDPRConsent()) {
                    val chatConsentText = SpannableString(getString(R.string.livechat_gdpr_chatconsent))
                    val learnMoreText =
                        getString(R.string.livechat_gdpr_learnmore)
                    val policyUrl = LiveChatUtil.getChatConsentPolicyUrl()
                    val textToDisplay = if (!TextUtils.isEmpty(policyUrl)) {
                        SpannableString("$chatConsentText $learnMoreText").apply {
                            // The range starts one past the consent text to skip the joining
                            // space. Example: 20-character consent text gives spans from index 21
                            // to the end, covering only the learn-more text.
                            setSpan(
                                ChatConsentClickableSpan(policyUrl, this@ChatFragment),
                                chatConsentText.length + 1,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            // INCLUSIVE_EXCLUSIVE makes the colour also cover text inserted at the
                            // span's start.
                            setSpan(
                                ForegroundColorSpan(ColorUtils.getAccentColor(activity)),
                                chatConsentText.length + 1,
                                length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else chatConsentText
                    MobilistenAlertDialog.showDialog(
                        context,
                        getString(R.string.livechat_gdpr_chatconsent_title),
                        textToDisplay,
                        getString(R.string.livechat_gdpr_chatconsent_accept),
                        { di, which ->
                            onRespondedMessageConfirmed(this, respondedMessage, message, di, which)
                        },
                        negativeButtonText = getString(R.string.livechat_gdpr_chatconsent_decline),
                        negativeButtonTextColor = ColorUtils.getResolvedColor(context, R.color.siq_chillie_red)
                    )

                } else {
                    respondedMessage?.let {
                        sendResponse(message, it)
                    } ?: sendMessage(message)
                    updateQueueLayout()
                }
                false

            } else false
        } else false
    }
}
