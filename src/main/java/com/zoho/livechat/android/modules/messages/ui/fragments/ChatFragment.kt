package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageHelper
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import config.ChatConfig
import core.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import managers.ApplicationManager
import resources.R
import tasks.EndChatTask
import tasks.EndWaitingChatTask
import utils.ObjectUtils
import utils.ViewUtils
import viewholders.ChatActionsHelper
import viewholders.ChatCountDownTimer
import viewholders.ChatFooterHolder
import viewholders.ChatViewHolder

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher,
    ChatActionListener, AttachmentListener, View.OnTouchListener, ScrollListener,
    ChatItemListener, LoadMoreListener, MessageActionListener {
    private var draftText: String = ""
    private var highlightedMessage: Message? = null
    private var pendingView: View? = null
    private var lastMessage: Message? = null
    private var chat: SalesIQChat? = null
    private var departmentName: String? = null
    private var conversationId: String? = null
    private var audioRecorder: WavAudioRecorder? = null
    private var isFileAttaching = false
    private var isInitialized = false
    private var chatId: String? = null
    private var replyMode: Boolean = false
    private var pendingScrollPosition: Int? = null
    private lateinit var chatViewHolder: ChatViewHolder
    private var chatInputHolder: ChatCountDownTimer? = null
    private var bottomSheetHolder: ChatFooterHolder? = null
    private var lastTimestamp: Long = 0
    private var handler: Handler? = null
    private var handler2: Handler? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var chatActive = false
    private var attachmentViewHolder: ChatActionsHelper? = null
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null
    class MessagePosition(val message: Message, val position: Int)
    class MessageScrollDataHelper {
        private val lastScrolledReplyMessages: MutableList<MessagePosition> by lazy {
            ArrayList<MessagePosition>()
        }

        fun addScrollData(messageScrollData: MessagePosition) {
            // Keeps at most getMaxSize() entries: with three stored, adding a fourth drops the
            // oldest at index 0, so the list never grows past three.
            if (getScrollDataList().size >= getMaxSize()) {
                getScrollDataList().removeAt(0)
            }
            getScrollDataList().add(messageScrollData)
        }

        fun clearScrollData() {
            getScrollDataList().clear()
        }

        fun getScrollDataList(): MutableList<MessagePosition> {
            return lastScrolledReplyMessages
        }

        fun getMaxSize() = 3

        /**
         * Returns the most recently added entry, giving last-in-first-out order, or null when
         * nothing is stored.
         */
        fun popLast(): MessagePosition? {
            return if (getScrollDataList().isNotEmpty()) {
                getScrollDataList().removeAt(getScrollDataList().size - 1)
            } else {
                null
            }
        }
    }

    private fun collectDataFromViewModel() {
        // Each flow gets its own coroutine because collectLatest suspends until the scope ends, so
        // the collections cannot run one after another. A new emission cancels handling of the
        // previous one.
        lifecycleScope.launch { getChatViewModel().messagesStateFlow.collectLatest(messagesStateCollector(this@ChatFragment)) }
        lifecycleScope.launch { getChatViewModel().messagesSyncDataStateFlow.collectLatest(messagesSyncDataStateCollector(this@ChatFragment)) }
        lifecycleScope.launch { getChatViewModel().messageDataTransferProgressStateFlow.collectLatest(messageDataTransferProgressStateCollector(this@ChatFragment)) }
        collectEditOrReplyStates()
    }

    private fun doOnResume() {
        lifecycleScope.launch {
            updateQueueLayout()
            refreshBottomView()
            AppUtils.setChatVisible(true)
            AppUtils.setChatListVisible(false)
            AppUtils.getVisibilityListener()?.onVisibilityChanged(true)
            // Marks the chat as current unless its status is 4. With no chat loaded, chatId is
            // used, falling back to "temp_chid" when both are null.
            if (chat == null || chat?.status != 4) {
                AppUtils.setCurrentChat(true, if (ObjectUtils.isNotNull(chat)) chat?.chid else chatId ?: "temp_chid")
            }
            // Everything below needs a loaded chat, so a null chat stops here after the visibility
            // flags are set.
            if (chat == null) {
                return@launch
            }
            loadPendingInfo()
            if (chat?.status != 4) {
                // Suspends until both calls finish on the IO dispatcher, so the timers and draft
                // below are applied only after them.
                withContext(Dispatchers.IO) {
                    sendPendingDraft()
                    fetchDepartments()
                }
            }
            if (chat?.status == 2) {
                startTimer(chat!!.timerStartTime, chat!!.timerEndTime)
            }
            if (chat?.status == 1 || chat?.status == 5 || chat?.status == 2) {
                if (chat!!.canShowQueue()) {
                    // The queue duration is the queue position times queueEndTime. For example,
                    // position 3 with queueEndTime 60 gives 180.
                    startQueueTimer(chat!!.queueStartTime, LiveChatUtil.getInteger(chat!!.queuePosition.toLong() * chat!!.queueEndTime))
                } else if (chat?.status != 2 && chat!!.waitingTimerStartTime > 0L && LiveChatUtil.getChatWaitingTime() > 0L) {
                    startChatTimer(chat!!.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime())
                }
            }
            if (ObjectUtils.isNotNull(chat?.draft) && (!chat?.draft.isNullOrEmpty())) {
                // A saved draft is not put back while a reply or edit is in progress, so the text
                // being composed is not overwritten.
                if (getChatViewModel().replyMessageUId.value.isNullOrEmpty() && getChatViewModel().currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                    setInputText(chatViewHolder.msgEditText, chat?.draft)
                }
            }
            refreshUi()
        }
    }

    companion object {
        fun onRecyclerViewLaidOut(fragment: ChatFragment) {
            LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
            // The listener stays attached and scrolls again on each layout until the first visible
            // position is 0. Only then is it removed.
            if (fragment.getFirstVisiblePosition() != 0) {
                fragment.scrollToLatest()
            } else {
                fragment.removeLayoutListener()
            }
            fragment.isFileAttaching = true
        }

        fun getChatViewHolder(fragment: ChatFragment): ChatViewHolder {
            return fragment.chatViewHolder
        }

        fun setChatId(fragment: ChatFragment, chid: String?) {
            fragment.chatId = chid
        }

        fun getChatId(fragment: ChatFragment): String? {
            return fragment.chatId
        }

        fun setConversationId(fragment: ChatFragment, value: String?) {
            fragment.conversationId = value
        }

        fun getConversationId(fragment: ChatFragment): String? {
            return fragment.conversationId
        }

        fun setReplyMode(fragment: ChatFragment, value: Boolean) {
            fragment.replyMode = value
        }

        fun onEndChatConfirmed(fragment: ChatFragment, dialog: DialogInterface, which: Int) {
            // When offline, only a toast is shown and the dialog stays open so the user can retry.
            if (AppUtils.isConnected()) {
                if (ObjectUtils.isNotNull(fragment.chat)) {
                    if (ChatConfig.isEnableEndSession) {
                        ApplicationManager.destroySession()
                    }
                    // Status 2 ends through EndWaitingChatTask. Every other status uses
                    // EndChatTask.
                    if (fragment.chat?.status == 2) {
                        EndWaitingChatTask().execute(fragment.chat?.visitorid)
                    } else {
                        EndChatTask(fragment.chat?.visitorid, false).execute()
                    }
                }
                // The menu is refreshed and the dialog dismissed even when no chat is loaded.
                fragment.activity?.invalidateOptionsMenu()
                dialog.dismiss()
            } else {
                Toast.makeText(ApplicationManager.getApplication(), R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
            }
        }

        fun getChatInputHolder(fragment: ChatFragment): ChatCountDownTimer? {
            return fragment.chatInputHolder
        }

        fun setInitialized(fragment: ChatFragment, value: Boolean) {
            fragment.isInitialized = value
        }

        fun onReplyConfirmed(fragment: ChatFragment, data: Message.RespondedMessage?, text: String, dialog: DialogInterface?, which: Int) {
            fragment.saveGdprConsent()
            // A null responded message sends the text as a new question. Otherwise the text is
            // sent as a response to that message.
            if (data == null) {
                fragment.sendQuestionWithId(text, null)
            } else {
                fragment.sendResponse(text, data)
            }
            fragment.updateQueueLayout()
        }

        fun onDraftDialogDismissed(fragment: ChatFragment, text: String, dialog: DialogInterface?) {
            // The dialog's text is put back into the input only when no pending view is set.
            if (fragment.pendingView == null) {
                fragment.setInputText(fragment.chatViewHolder.msgEditText, text)
            }
        }

        fun isReplyMode(fragment: ChatFragment): Boolean {
            return fragment.replyMode
        }

        fun setLastMessage(fragment: ChatFragment, message: Message?) {
            fragment.lastMessage = message
        }

        fun getHelper(fragment: ChatFragment): MessageHelper {
            return fragment.getMessageHelper()
        }

        fun restoreDraftText(fragment: ChatFragment, text: EditText, draft: String?) {
            fragment.setInputText(text, draft)
        }

        fun getScrollPosition(fragment: ChatFragment): Int? {
            return fragment.pendingScrollPosition
        }

        fun setScrollPosition(fragment: ChatFragment, position: Int?) {
            fragment.pendingScrollPosition = position
        }

        fun refreshHolderAt(fragment: ChatFragment, position: Int) {
            (fragment.chatViewHolder.recyclerView.findViewHolderForAdapterPosition(position) as? MessagesBaseViewHolder)?.highlight(position)
        }

        fun getScrollDataHelper(fragment: ChatFragment): MessageScrollDataHelper {
            return fragment.getMessageScrollDataHelper()
        }

        fun setHighlightedMessage(fragment: ChatFragment, message: Message?) {
            fragment.highlightedMessage = message
        }

        fun getHighlightedMessage(fragment: ChatFragment): Message? {
            return fragment.highlightedMessage
        }

        fun setDraftText(fragment: ChatFragment, text: String) {
            fragment.draftText = text
        }

        fun onSendConfirmed(fragment: ChatFragment, isFormEnabled: Boolean, text: String?, dialog: DialogInterface?, which: Int) {
            ViewUtils.hideKeyboard(fragment.pendingView)
            fragment.saveGdprConsent()
            // The isFormEnabled argument only matters when forms are enabled globally. Otherwise
            // the text is always sent as a question.
            if (LiveChatUtil.isFormEnabled()) {
                if (isFormEnabled) {
                    fragment.sendQuestionMessage(text)
                } else {
                    fragment.sendEnteredText(text)
                }
            } else {
                fragment.sendQuestionMessage(text)
            }
        }

        fun onRecyclerMeasured(fragment: ChatFragment) {
            // The measured width is stored on MessagesAdapter itself, not on this fragment's
            // adapter instance.
            MessagesAdapter.setRecyclerViewWidth((fragment.chatViewHolder.recyclerView).measuredWidth)
        }
    }

    /**
     * Bound to the main looper, so any posted message refreshes the bottom view on the UI thread,
     * whatever its content.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * The message is not inspected. Every message has the same effect.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }
}
