package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import app.ids.DrawableIds
import app.ids.ColorRes
import app.ids.ResourceStrings
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.MessageTextUtils
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ChatStateUtils
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.ZohoSalesIQ
import tasks.MessageSendTask
import delegates.LazyDelegate
import core.AppUtils
import pickers.AttachmentPicker
import formatting.TextFormatter
import holders.ChatActionsHelper
import holders.ChatCountDownTimer
import holders.ChatFooterHolder
import holders.ChatViewHolder
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import extensions.ViewVisibilityUtil
import extensions.deviceTimeZone
import extensions.isValid
import extensions.toDisplayName

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener,
    AttachmentListener, View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener,
    MessageActionListener {

    private val defaultPadding: Int
    private var lastTimestamp2: Long = 0
    private var isBottomHidden = false
    private var toolbar: Toolbar? = null
    private var chatInputHolder: ChatCountDownTimer? = null
    private var attachmentViewHolder: ChatActionsHelper? = null
    private var bottomSheetHolder: ChatFooterHolder? = null
    private var layoutManager: LinearLayoutManager? = null
    private var isKeyboardVisible = false

    var isChatReopened = false
    private var chat: SalesIQChat? = null
    private var handler: Handler? = null
    private var handler2: Handler? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var actionBar: ActionBar? = null

    lateinit var chatViewHolder: ChatViewHolder
    private var audioRecorder: WavAudioRecorder? = null
    private var chatId: String? = null
    private var fileUri: Uri? = null
    var departmentName: String? = null

    private val lazyDelegate: LazyDelegate

    private val cameraPermissionLauncher: AttachmentPicker

    private val permissionLauncher: AttachmentPicker
    private var draftText: String = ""

    companion object

    class MessagePosition(val message: Message, val position: Int)

    /**
     * Every message posted here ignores its content and refreshes the bottom view on the main
     * thread.
     */
    private inner class MainThreadHandler() : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    /**
     * Shows the reply or edit panel above the input for the message in data, and stores the reply
     * id or edited message in the view model.
     */
    fun showMessageAction(data: MessageActionsBottomSheet.MessageOperationData) {
        val holder = chatViewHolder

        val action = data.action
        // Save the typed text only when no edit is active, so starting a second edit does not
        // overwrite the text from before the first one.
        if (chatViewModel.currentEditMessage.value == null) {
            chatViewModel.originalMessageContent.value = chatViewHolder.inputField.text.toString()
        }
        val baseMessage = data.message
        // This flag is set here rather than from the real keyboard state, so the close listener is
        // attached only on the first call.
        if (isKeyboardVisible.not()) {
            holder.closeButton.setOnClickListener { view ->
                onReplyCancelClick(holder, this, view)
            }
            isKeyboardVisible = true
        }

        val replyLayout = holder.replyContainer

        // An invalid message fills no title or preview and only makes the preview container
        // visible; the elevation and open animation below still run.
        if (baseMessage.isValid()) {
            if (activity != null) {
                when (action) {
                    MessageAction.Reply -> {
                        // Reply and Edit exclude each other: each branch clears the other's state
                        // in the view model.
                        chatViewModel.currentEditMessage.value = null
                        chatViewModel.replyMessageUId.value = baseMessage.getUniqueID()

                        holder.titleView.text = if (LiveChatUtil.showVisitorName()) {
                            TextFormatter.getInstance().formatName(
                                baseMessage.getDisplayName(),
                                holder.titleView.textSize - AppUtils.dpToPx(4f)
                            )
                        } else {
                            // A null sender, or one containing "$", is labelled "You"; any other
                            // sender gets the formatted display name.
                            if (baseMessage.sender?.contains("$") != false) requireActivity().getString(
                                ResourceStrings.livechat_messages_you
                            ) else TextFormatter.getInstance().formatName(
                                baseMessage.getDisplayName(),
                                holder.titleView.textSize - AppUtils.dpToPx(4f)
                            )
                        }

                        holder.previewView.text = MessageTextUtils.buildPreview(
                            baseMessage,
                            holder.previewView.textSize
                        )

                        // Dynamic icon for quoted message thumbnail
                        val quoteIconRes: Int? = when (baseMessage.messageType) {
                            Message.Type.Image -> DrawableIds.salesiq_vector_image
                            Message.Type.Video -> DrawableIds.salesiq_ic_video
                            Message.Type.File -> DrawableIds.ic_salesiq_file_filled
                            Message.Type.Article -> DrawableIds.ic_salesiq_article_filled
                            Message.Type.Audio -> {
                                // Check if it's a voice note or regular audio
                                if (baseMessage.attachment?.getAttachmentType() == Message.Attachment.AttachmentType.VoiceNote) {
                                    DrawableIds.ic_microphone
                                } else {
                                    DrawableIds.salesiq_ic_audio
                                }
                            }

                            else -> null // No icon for other message types
                        }

                        if (quoteIconRes != null) {
                            holder.iconView.setImageDrawable(
                                context?.let {
                                    LiveChatUtil.changeDrawableColor(
                                        it,
                                        quoteIconRes,
                                        ColorUtils.getColor(context, ColorRes.siq_text_tertiary_color)
                                    )
                                }
                            )
                            ViewVisibilityUtil.show(holder.iconView)
                        } else {
                            ViewVisibilityUtil.hide(holder.iconView)
                        }
                    }

                    MessageAction.Edit -> {
                        ViewVisibilityUtil.hide(holder.iconView)
                        ViewVisibilityUtil.hide(holder.quoteIcon)
                        chatViewModel.replyMessageUId.value = null
                        chatViewModel.currentEditMessage.value = baseMessage
                        holder.titleView.text =
                            getString(ResourceStrings.mobilisten_message_status_edit)

                        holder.previewView.text = MessageTextUtils.buildPreview(
                            baseMessage,
                            holder.previewView.textSize
                        )
                        val inputEdittext = holder.inputField
                        inputEdittext.setText(baseMessage.getContent())
                        // Put the cursor after the last character of the loaded content.
                        inputEdittext.setSelection(inputEdittext.length())

                    }
                }
            }
        } else holder.previewContainer.visibility = View.VISIBLE
        replyLayout.elevation = AppUtils.dpToPx(1f).toFloat()

        // With a zero bottom margin the panel is measured and animated open; otherwise the action
        // is applied straight away with no animation.
        if (chatBottomMargin == 0f) {
            ViewVisibilityUtil.hide(holder.inputBar)
            val parentWidth = (replyLayout.parent as ViewGroup).width
            // Exact parent width with unspecified height gives the panel's natural height at its
            // real wrapping width, which becomes the animation's target.
            replyLayout.measure(
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val lp = replyLayout.layoutParams
            // Collapse the panel to zero height so it opens from nothing instead of flashing at
            // full size.
            lp.height = 0
            replyLayout.layoutParams = lp
            val hiddenHeight =
                replyLayout.measuredHeight

            // Re-measure at an exact zero height so the measured size matches the collapsed layout
            // params before the animation starts; the natural height is already kept in
            // hiddenHeight.
            replyLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (replyLayout.parent as ViewGroup).width,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
            )

            val lp1 = replyLayout.layoutParams
            lp1.height = 0
            replyLayout.layoutParams = lp1

            // Focus and the soft keyboard are requested only for Reply and Edit; other actions
            // open the panel without them.
            if (action == MessageAction.Reply || action == MessageAction.Edit) {
                holder.inputField.requestFocus()
                activity?.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                )

                val imm =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(
                    holder.inputField,
                    0
                )
            }
            // Read the first visible position before scrolling, so the animation step and end
            // listener work from the position the user was looking at.
            val startVisiblePos = firstVisiblePosition
            scrollToBottomIfNeeded()

            // Animate from 1dp to the measured height
            val animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("height", AppUtils.dpToPx(1f), hiddenHeight)
            ).apply {
                duration = 120
                addUpdateListener { anim ->
                    animateHeightStep(
                        replyLayout,
                        startVisiblePos,
                        this@ChatFragment,
                        hiddenHeight,
                        holder,
                        anim
                    )
                }
                addListener(ReplyPanelAnimatorListener(replyLayout, startVisiblePos, this@ChatFragment, baseMessage, holder))
            }
            animator.start()
        } else applyMessageAction(baseMessage, holder)

    }

    fun showChatConsentDialog(
        s1: String,
        sP: DialogInterface.OnClickListener
    ) {
        var message = SpannableString(getString(ResourceStrings.livechat_gdpr_chatconsent))
        val learnmore: String = getString(ResourceStrings.livechat_gdpr_learnmore)
        val chatConsentPolicyURL: String? = LiveChatUtil.getChatConsentPolicyUrl()

        // With no policy URL the consent text is shown plain, with no link or colour span.
        if (!TextUtils.isEmpty(chatConsentPolicyURL)) {
            // The link text is appended after a space, so both spans cover its last
            // learnmore.length characters; with a 40-character string and a 10-character link,
            // they cover 30 to 40.
            message = SpannableString("$message $learnmore")
            message.setSpan(
                chatConsentPolicyURL.let { ChatLinkSpan(it) },
                message.length - learnmore.length,
                message.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            message.setSpan(
                ForegroundColorSpan(ColorUtils.getLinkColor(activity)),
                message.length - learnmore.length,
                message.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Decline and cancel both pass s1 to the draft handlers; accept is handed to sP alone.
        MobilistenAlertDialog.showAlert(
            context = getContext(),
            title = getString(ResourceStrings.livechat_gdpr_chatconsent_title),
            message = message,
            positiveText = getString(ResourceStrings.livechat_gdpr_chatconsent_accept),
            positivelistener = sP,
            negText = getString(ResourceStrings.livechat_gdpr_chatconsent_decline),
            neglistener = DialogInterface.OnClickListener { di, which ->
                onRestoreDraft(
                    this,
                    s1,
                    di,
                    which
                )
            },
            negColor = ColorUtils.getColor(
                getContext(),
                ColorRes.siq_chillie_red
            ),
            dismissistener = DialogInterface.OnCancelListener { di ->
                onDraftDismissed(
                    this,
                    s1,
                    di
                )
            }
        )
    }

    fun updateQueueLayout2() {
        // The offline message is shown only while the chat is open (status 2 and 7, and 4 when
        // conversations are enabled, hide it), chat is available and no queue layout is shown
        if (((LiveChatUtil.isConversationEnabled() && (chat == null || (chat != null && chat?.status != 2 && chat?.status != 7 && chat?.status != 4))) || (LiveChatUtil.isConversationEnabled()
                .not() && (chat == null || (chat != null && chat?.status != 2 && chat?.status != 7)))) && LiveChatUtil.getEmbedStatus().not() && ChatStateUtils.isChatAvailable() && (chat == null || (chat != null && chat?.canShowQueueLayout()?.not() != false))
        ) {
            chatViewHolder.queueTextView.isVisible = true
            chatViewHolder.queueTextView.text =
                context?.let { LiveChatUtil.getOfflineMessage(it) }
        } else {
            chatViewHolder.queueTextView.isVisible = false
        }
    }

    fun setTitle() {
        // Status 3 or 4 with the status view visible shows the chat question as the title.
        if (chatViewHolder.chatStatusView.isVisible && (chat?.status == 3 || chat?.status == 4)) {
            //Waiting
            val title = TextFormatter.getInstance().formatText(LiveChatUtil.unescapeHtml(chat?.question))
            // A non-empty visitid prefixes the question, e.g. visitid "12" and question "Hi" give
            // "#12 | Hi".
            val mainTitle: String = if (chat?.visitid.isValid() && chat != null && chat?.visitid != null && chat?.visitid?.isNotEmpty() == true) {
                "#" + chat?.visitid + " | " + title
            } else {
                title.toString()
            }

            actionBar?.title = mainTitle
        } else if (LiveChatUtil.isFormContextStarted() && chat.isValid() && (chat?.status == 5 || chat?.status == 1) && (chat?.chid == "temp_chid" || (chat?.isTriggeredChat == true) || (chat?.chid.equals(AppUtils.getPreferences()?.getString("proactive_chid", ""), ignoreCase = true) && LiveChatUtil.isProActiveFormContextStarted()))) {
            actionBar?.setSubtitle(ResourceStrings.livechat_conversation_subtitle_waiting_details)
        } else if (chat.isValid() && ((chat?.status == 1 || chat?.status == 5) && (chat?.attenderEmail == null || (chat?.attenderEmail.isValid() && chat?.attenderEmail?.length == 0)) && (chat?.chid != "temp_chid" && chat?.isTriggeredChat != true))) {
            actionBar?.title = chatViewModel.getStatusMessage(chat?.chid,
                GetFlowMessageUseCase.Type.WaitingMessage
            )
        } else if ((ZohoSalesIQ.Chat.getTitle().isNullOrEmpty()) && chat.isValid() && (chat?.attenderName != null) && (chat?.attenderName.orEmpty().isNotEmpty())) {
            actionBar?.title = TextFormatter.getInstance().formatText(toDisplayName(chat?.attenderName.orEmpty()))
        } else {
            // Every case not matched above falls back to updateTitle.
            updateTitle()
        }
    }



    /**
     * Starts sending the message of the chat with the selected department's name.
     *
     * @param department Selected department
     * @param chatId Chat ID
     */
    override fun onDepartmentSelected(department: Department, chatId: String) {
        // Without a network connection only a toast is shown and no task starts.
        if (AppUtils.isNetworkAvailable()) {
            // Get the chat object
            chat = LiveChatUtil.getChat(chatId)
            
            // Fallback to temp_chid if not found
            if (chat == null) {
                // Lookup order: the given chatId, then "temp_chid", then this fragment's chatId
                // field, or "trigger_temp_chid" when that field is null.
                chat = LiveChatUtil.getChat("temp_chid")
            }
            
            // Fallback to the stored chatId or trigger_temp_chid
            if (chat == null) {
                chat = LiveChatUtil.getChat(this.chatId ?: "trigger_temp_chid")
            }
            
            // Create task with the department name
            val task = MessageSendTask(
                chat,
                LiveChatUtil.getAVUID(),
                department.name,
                deviceTimeZone()
            )
            // This fragment receives the task's callbacks.
            task.setCallback(this)
            task.start()
            // The queue layout is refreshed right after the task starts, without waiting for the
            // send to finish.
            updateQueueLayout()
        } else {
            Toast.makeText(
                getContext(),
                ResourceStrings.livechat_common_nointernet,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
