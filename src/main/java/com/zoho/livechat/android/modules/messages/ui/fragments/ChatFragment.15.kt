package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ColorRes
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.ResourceStrings
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.adapters.OptionsAdapter
import com.zoho.livechat.android.utils.ChatConfig
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import common.AppUtils
import flags.ScreenshotFlags
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import chatview.ChatActionsHelper
import chatview.ChatCountDownTimer
import chatview.ChatFooterHolder
import chatview.ChatViewHolder
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import models.OptionItem
import extensions.isNotNullOrEmpty
import extensions.isTrue
import extensions.isValid
import results.SalesIQResult

class ChatFragment : LiveChatFragment(), View.OnClickListener,
    TextWatcher, ChatActionListener, AttachmentListener, View.OnTouchListener, ScrollListener,
    ChatItemListener, LoadMoreListener, MessageActionListener {
    private var defaultPadding = 0
    private var draftText = ""

    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Tracks whether globalLayoutListener is currently attached, so onDestroy removes it only
     * once.
     */
    private var isGlobalLayoutListening = false

    private lateinit var chatViewHolder: ChatViewHolder

    private var layoutManager: LinearLayoutManager? = null

    private var messagesAdapter: MessagesAdapter? = null
    private var chat: SalesIQChat? = null

    internal var chatId: String? = null
    private var conversationId: String? = null
    private var departmentId: String? = null
    private var departmentName: String? = null
    internal var handOffAcknowledgement: String? = null

    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null

    private lateinit var liveChatReceiver: BroadcastReceiver
    private var handler: Handler? = null

    private lateinit var chatInputHolder: ChatCountDownTimer

    private var attachmentViewHolder: ChatActionsHelper? = null

    private var bottomSheetHolder: ChatFooterHolder? = null

    private var audioRecorder: WavAudioRecorder? = null

    private var fileUri: Uri? = null

    private var pendingCount = 0

    private var lastScrollState = 0

    private var lastTimestamp2: Long = 0

    private var dialog: AlertDialog? = null
    private var coroutineJob: Job? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleConfigurationChange()
        // Posted so the refresh runs after the parent layout has processed the new configuration.
        chatViewHolder.getParentLayout().post(Runnable {
            this@ChatFragment.refreshMessageViews()
        })
    }

    override fun onClick(clickedView: View) {
        if (clickedView === chatViewHolder.getAttachButton()) {
            if (LiveChatUtil.isFileSharingEnabled()) {
                // Without an activity the builder is null, so dialog stays null and no options
                // dialog is shown.
                val builder = if (activity != null) MobilistenAlertDialog.getBuilder(
                    (activity)!!
                ) else null
                val dialogAdapter = OptionsAdapter()
                // Options are added in a fixed order. The screenshot option is conditional, so the
                // position given to onOptionSelected shifts by one depending on whether it was
                // added.
                if (LiveChatUtil.canShowScreenshotOption() && !ScreenshotFlags.isBlocked) {
                    dialogAdapter.addOption(
                        OptionItem(
                            getString(ResourceStrings.livechat_messages_option_takescreenshot),
                            DrawableIds.salesiq_vector_screenshot
                        )
                    )
                }
                dialogAdapter.addOption(
                    OptionItem(
                        getString(ResourceStrings.livechat_messages_option_takephoto),
                        DrawableIds.salesiq_vector_camera
                    )
                )
                if (LiveChatUtil.showFileShare()) {
                    dialogAdapter.addOption(
                        OptionItem(
                            getString(ResourceStrings.livechat_messages_option_sharefile),
                            DrawableIds.ic_salesiq_file_filled
                        )
                    )
                }
                val optionsList = RecyclerView(requireContext())
                val layoutParams =
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                optionsList.setLayoutParams(layoutParams)
                optionsList.setLayoutManager(LinearLayoutManager(getContext()))
                optionsList.setAdapter(dialogAdapter)
                builder?.setView(optionsList)
                dialogAdapter.setOnItemClickListener { position ->
                    onOptionSelected(dialogAdapter, position)
                }
                dialog = builder?.create()
                dialog?.show()
            }
        } else if (clickedView === chatViewHolder.getSendButton()) {
            UtsHelper.onSendButtonClicked(conversationId)
            var msg: String = chatViewHolder.getMessageEditText().getText().toString()
            // Strip leading and trailing whitespace and control characters
            var startWhiteSpace = false
            var start = 0
            var end = msg.length - 1
            // Trims every character at or below the space character from both ends. For "\t hi
            // \n", start stops at 2 and end backs off from 5 to 3, so msg becomes "hi". If the
            // text is empty or only such characters, msg ends up empty and nothing is sent.
            while (start <= end) {
                val index = if (!startWhiteSpace) start else end
                val c: Char = msg.get(index)
                val b = c <= ' '
                if (!startWhiteSpace) {
                    if (!b) startWhiteSpace = true else start++
                } else {
                    if (!b) break else end--
                }
            }
            msg = msg.subSequence(start, end + 1).toString()
            if (msg.length == 0) {
                return
            }
            val departmentDetails = ChatConfig.getDepartmentDetails()
            val visitorQuestionDepartment = ChatConfig.getDepartmentInfo()
            // && binds tighter than ||. The condition holds when both department sources are null,
            // or when either one resolves to a single department for this conversation.
            val hasSingleAllowedDepartment =
                visitorQuestionDepartment == null && departmentDetails == null || LiveChatUtil.hasOnlySingleDepartment(
                    chat?.convID,
                    visitorQuestionDepartment
                )
                        || LiveChatUtil.hasOnlySingleDepartment(
                    chat?.convID,
                    departmentDetails
                )
            // The message is sent directly when the form is disabled or there is only one
            // department. Otherwise it goes through the consent dialog when GDPR consent is
            // required, or through sendEnteredText.
            if (!LiveChatUtil.isFormEnabled() || hasSingleAllowedDepartment) {
                sendQuestionMessage(msg)
            } else {
                if (LiveChatUtil.requireChatGDPRConsent()) {
                    showChatConsentDialog(msg, { d, which ->
                        onEnterMessageConfirmed(msg, d, which)
                    })
                } else {
                    sendEnteredText(msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard visible and lets the window resize around the message input.
        getActivity()?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so that invalidating the menu again does not duplicate items.
        menu.clear()
        // Any failure while styling or building items is only logged, so the super call below
        // still runs.
        try {
            val typeFaceEnb = AppUtils.getTypeface()
            val typefaceSpan = CustomTypefaceSpan(typeFaceEnb)
            // The end option (id 2) is offered only for chats with a valid visitor id and a status
            // other than 3, 4, 6 or 7.
            if (chat != null && chat?.status != 7 && chat?.status != 6 &&
                chat?.status != 4 && chat?.status != 3 &&
                isValid(chat?.visitorid)
            ) {
                val title: Spannable = SpannableString(
                    getContext()?.getString(ResourceStrings.mobilisten_chat_menu_option_end)
                )
                title.setSpan(typefaceSpan, 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                menu.add(0, 2, 0, title)
            } else {
                // The email transcript option (id 1) appears only for status 4, with a non-empty
                // attender id and visitor id, and with both transcript settings enabled.
                if (isValid(chat) && chat?.status == 4) {
                    if (LiveChatUtil.getString(chat?.attenderid).isNotEmpty() &&
                        !TextUtils.isEmpty(
                            chat?.visitorid
                        ) &&
                        LiveChatUtil.isEmailTranscriptOptionEnabled() && LiveChatUtil.showEmailTranscript()
                    ) {
                        val title: Spannable = SpannableString(
                            getContext()?.getString(ResourceStrings.livechat_messages_email_title)
                        )
                        title.setSpan(
                            typefaceSpan,
                            0,
                            title.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        menu.add(0, 1, 0, title)
                    }
                }
            }
            if (activity != null) {
                getActivity()?.window
                    ?.setStatusBarColor(
                        ColorUtils.resolveColor(
                            getActivity(),
                            ColorRes.siq_statusbar_color
                        )
                    )
            }
            if (isValid(getContext())) {
                if (actionBar != null) {
                    actionBar?.setBackgroundDrawable(
                        ColorDrawable(
                            ColorUtils.resolveColor(
                                getContext(),
                                ColorRes.siq_toolbar_backgroundcolor
                            )
                        )
                    )
                }
            }
            setTitle()
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so the view model survives recreation of this fragment and is
        // shared with other fragments of the same activity.
        setViewModel(ViewModelProvider(requireActivity()).get(ChatViewModel::class.java))

        if (getActivity() != null) {
            // liveChatReceiver must be initialised before this point. It is registered per view
            // and unregistered in onDestroyView.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
                liveChatReceiver,
                IntentFilter("receivelivechat")
            )
        }
        val chatView = inflater.inflate(LayoutIds.siq_fragment_chat, container, false)
        chatViewHolder = ChatViewHolder(chatView)

        chatViewHolder.getMessageEditText()?.setOnFocusChangeListener { v, hasFocus ->
            onFocusChanged(v, hasFocus)
        }
        chatViewHolder.getMessageEditText()?.setOnClickListener { v -> onLayoutClick(v) }

        if (getArguments() != null) {
            chatId = getArguments()?.getString("chid", null)
            conversationId = getArguments()?.getString("convID", null)
            // Falls back to the acknowledgement key when no conversation id is passed.
            if (conversationId == null) {
                conversationId =
                    getArguments()?.getString("acknowledgement_key", null)
            }
            departmentId = getArguments()?.getString("department_id", null)
            departmentName = getArguments()?.getString("department_name", null)
            // Defaults to 0 when the argument is absent. The value is stored in the companion, so
            // it is shared by all instances.
            unreadCount = getArguments()?.getInt("unreadCount", 0)
            if (isNotNullOrEmpty(conversationId)) {
                if (getArguments()?.getBoolean("is_triggered_chat") == true) {
                    getChatViewModel().setAndRefreshCurrentConversationData(
                        conversationId,
                        chatId ?: (conversationId ?: "trigger_temp_chid")
                    )
                }
                if (arguments?.getBoolean("initiate_trigger_api", false) == true) {
                    // Runs alongside the loading coroutine launched below. Both are tied to the
                    // fragment's lifecycle.
                    lifecycleScope.launch {
                        val result = getChatViewModel().initiateTriggerApi(
                            conversationId!!,
                            isWidgetInteraction = isTrue(arguments?.getBoolean("is_widget_interaction", false))
                        )
                        if (!result.isSuccess()) {
                            val error = result.getError() as SalesIQResult.Error
                            val draftDetails: WaitingChatDetails? = UtsHelper.getWaitingChatDetails(conversationId)
                            // A toast is shown only when the waiting chat has a bot id. It uses
                            // the error's message, or a generic failure text when that message is
                            // empty.
                            if (draftDetails?.botId != null) {
                                val message: String? = error.message
                                if (isNotNullOrEmpty(message)) {
                                    MobilistenUtil.showToast(message!!)
                                } else {
                                    MobilistenUtil.showToast(ResourceStrings.mobilisten_general_failure_error)
                                }
                            }
                            // On failure the screen reverts to a temporary chat: the input is
                            // re-enabled at full opacity, the pending job is cancelled and an
                            // empty message list is shown.
                            chatId = "temp_chid"
                            conversationId = null
                            chatViewHolder.getMessageEditText()?.isEnabled = true
                            chatViewHolder.getMessageInputLayout().setAlpha(1f)
                            coroutineJob?.cancel()
                            onMessagesLoaded(emptyList())
                        }
                    }
                }
            }
            // Loading happens only when arguments exist, and the order matters. The coroutine
            // waits for any trigger, then loads, then calls onConversationLoaded.
            lifecycleScope.launch {
                waitForTriggerIfNeeded()
                loadConversation(conversationId, chatId)
                onConversationLoaded()
            }
        }
        return chatView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag guards removal, so an unregistered listener or an uninitialised lateinit is
        // never touched.
        if (isGlobalLayoutListening) {
            chatViewHolder.getParentLayout().getViewTreeObserver()
                .removeOnGlobalLayoutListener(globalLayoutListener)
            isGlobalLayoutListening = false
        }

        AppUtils.updateChatVisibility(false, "temp_chid")
        // Launched in the application scope so the cleanup continues after this fragment is
        // destroyed.
        MobilistenCoroutine.applicationScope().launch {
            if (!LiveChatUtil.isConversationAllowedFromSalesIQ()) {
                // The chat is re-read by chatId, and only chats with status 3 or 4 are deleted
                // locally.
                val chat: SalesIQChat? = LiveChatUtil.getChat(chatId)
                if (chat != null && chat.status == 4 || chat != null && chat.status == 3) {
                    CursorUtility.deleteConversation(
                        MobilistenInitProvider.applicationContext()?.getContentResolver(),
                        chat.visitorid,
                        chat.chid,
                        true,
                        false
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled together with the view so its work does not touch a destroyed view.
        coroutineJob?.cancel()
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(requireActivity())
                .unregisterReceiver(liveChatReceiver)
        }
    }

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every message refreshes the bottom view on the main thread, whatever its contents.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    /**
     * Pairs a message with its position in the adapter.
     */
    class MessagePosition(val message: Message, val position: Int)

    companion object {
        /**
         * Exposed as a static field for Java callers.
         */
        @JvmField
        var unreadCount: Int? = null
    }
}
