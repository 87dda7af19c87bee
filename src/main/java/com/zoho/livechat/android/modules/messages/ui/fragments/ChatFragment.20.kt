package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import requests.SendMessageRequest
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import viewholders.ChatActionsHelper
import viewholders.ChatCountDownTimer
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.AttachmentListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.LiveChatUtil
import ranges.VisibleRange
import extensions.ViewVisibilityUtil
import extensions.isGreaterThan
import extensions.isNotNull
import extensions.orZero
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener,
    AttachmentListener, View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener,
    MessageActionListener {
    var departmentName: String? = null
    var conversationId: String? = null
    var isBotHandOffAvailable = false
    var handOffAcknowledgement: String? = null
    var isInitialized = false
    var layoutManager: LinearLayoutManager? = null
    var messagesAdapter: MessagesAdapter? = null
    var chat: SalesIQChat? = null
    var toolbar:Toolbar? = null
    var chatInputHolder: ChatCountDownTimer? = null
    var attachmentViewHolder: ChatActionsHelper? = null
    var lastTimestamp2: Long = 0
    var elapsedSeconds = 0
    var refreshHandler: TimerHandler? = null
    var departmentId:String? = null
    var draftText = ""
    class MessagePosition( val message: Message,  val position: Int)
    /**
     * Drives jump-indicator hiding, scroll-to-bottom visibility and loading older messages from
     * scroll events.
     */
    inner class MessageScrollListener : RecyclerView.OnScrollListener() {
        var lastVisiblePosition = 0
        var itemCount = 0
        var childCount = 0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val firstVisibleItemPosition = getFirstVisiblePosition()
            if(firstVisibleItemPosition == 0){
                scrollDataHelper.clearScrollData()
                if(cameraOpen){
                    if(recyclerView.childCount>0) {
                        val firstView: View = recyclerView.getChildAt(0)
                        if (firstView.height > recyclerView.height) {
                            // When the item at position 0 is taller than the list, this scrolls by
                            // the excess once, and clearing cameraOpen keeps it from repeating.
                            recyclerView.scrollBy(0, firstView.height - recyclerView.height)
                        }
                    }
                    cameraOpen = false
                }
            }
            if(fileAttaching && replyMode) {
                chatViewHolder.messageInput.viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener)
                replyMode = false
                fileAttaching = false
            }
            scrollPosition?.let {
                var lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition()
                // NO_POSITION is treated as absent so that the partially visible last item is used
                // instead, or 0 if none is visible.
                if(lastVisibleItem == RecyclerView.NO_POSITION) lastVisibleItem = null
                if(lastVisibleItem == null ){
                    val lastItem = layoutManager?.findLastVisibleItemPosition()
                    lastVisibleItem= lastItem.takeIf { t -> t != RecyclerView.NO_POSITION }.orZero()
                }
                LiveChatUtil.log(
                    "$it ${layoutManager?.findLastCompletelyVisibleItemPosition()} ${
                        layoutManager?.findFirstCompletelyVisibleItemPosition()
                    } ${layoutManager?.findLastVisibleItemPosition()} ${layoutManager?.findFirstVisibleItemPosition()
                    } final: ${lastVisibleItem} $firstVisibleItemPosition"
                )
                val visibleRange = VisibleRange(
                    layoutManager?.findFirstVisibleItemPosition().orZero(), layoutManager?.findLastVisibleItemPosition().orZero()
                )
                // The jump indicator hides once the pending target is on screen. Clearing
                // scrollPosition stops further checks.
                if(scrollPosition?.let{ visibleRange.contains(it) } == true){
                    ViewVisibilityUtil.hide(constraintLayout)
                    scrollPosition = null
                }else if(lastVisibleItem == scrollPosition){
                    ViewVisibilityUtil.hide(constraintLayout)
                    scrollPosition = null
                }
            }

            // The scroll-to-bottom button appears only when the list has items and position 0 is
            // off screen, and even then only while retryEnabled is set.
            if (messagesAdapter?.itemCount.isGreaterThan(0) && firstVisibleItemPosition.orZero() > 0) {
                if(retryEnabled){
                    replying = false
                    chatViewHolder.scrollToBottomButton.show()
                }
            } else {
                replying = true
                chatViewHolder.scrollToBottomButton.hide()
            }
            if (getChatViewModel().isMessagesReceivedAfterFirstApi) {
                itemCount = (layoutManager?.itemCount).orZero()
                childCount = (layoutManager?.childCount).orZero()
                lastVisiblePosition = (layoutManager?.findLastVisibleItemPosition()).orZero()
                // The descending sort followed by lastOrNull yields the message with the lowest
                // serverTime. It is null when the list is empty.
                val lastMessage = (getChatViewModel().messagesStateFlow.value)?.sortedByDescending { it.serverTime }?.lastOrNull()
                // Loads older messages once the list is scrolled to its top end
                if (getChatViewModel().messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop() == false
                    && (chat?.visitorid.isNotNull() || chat?.status==7)
                    && (lastVisiblePosition == (itemCount - 1) ||
                    lastVisiblePosition == (itemCount - 10)) &&
                    ((lastMessage?.serverTime.isNotNull() && ((lastMessage?.sequenceId ?: -1L) == -1L || (lastMessage?.sequenceId ?: -1L) > 1L)) || messageSending.not())
                ) {
                    // The !! throws if chat or its chid is null.
                    getChatViewModel().syncMessagesTranscript(
                        chat?.convID, chat?.visitorid, chat?.chid!!, chat?.rchatid,
                        newLastMessageCliId = lastMessage?.serverTime?.toLong(),
                        isChatClosed = chat?.status==7,
                        isToHitApi = messageSending.not(),
                        type = SyncMessagesTranscriptUseCase.MessageSyncType.Top
                    )
                    // suppressScroll is set after every top-sync request issued from here.
                    suppressScroll = true
                }
            }
        }
    }

    /**
     * Runs on the main looper so the timer text and button can be touched directly.
     */
    inner class TimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // Each tick reschedules itself 100 ms later, so elapsedSeconds counts 100 ms ticks,
            // not seconds, and the limit checked against maxAttachments is in tenths of a second.
            if (elapsedSeconds <= maxAttachments && isLoading) {
                val tz: TimeZone = TimeZone.getTimeZone("UTC")
                // Formatting the elapsed milliseconds in UTC keeps the zone offset out of a
                // duration. For example, 75,120 ms shows as "1:15.120". The m field is
                // minute-of-hour, so the minutes wrap after 59.
                val df: DateFormat = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                df.timeZone = tz
                val nowAsISO: String = df.format(Date(System.currentTimeMillis() - lastTimestamp2))
                chatViewHolder.timerText.text = nowAsISO
                elapsedSeconds++
                refreshHandler?.sendEmptyMessageDelayed(0, 100)
            }
            try {
                // Releases the record button once the limit is reached
                if (elapsedSeconds >= maxAttachments) {
                    // Once the limit is reached, a synthetic ACTION_UP ends the press on the
                    // record button as if the finger were lifted.
                    val motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0
                    )
                    chatViewHolder.recordButton.dispatchTouchEvent(motionEvent)
                }
            }catch (ex:Exception){LiveChatUtil.log(ex)}
        }
    }

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    inner class DraftHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // With no chat, it keeps polling every 3 s without reading the input.
            if (chat == null) {
                sendEmptyMessageDelayed(0, 3000)
                return
            }
            val text: String = chatViewHolder.messageInput.text.toString().trim()
            // A draft is sent only when the trimmed text differs from draftText (ignoring case),
            // no message is being edited, and it differs from the chat's stored draft. A change in
            // case alone is never sent.
            if (!draftText.equals(text, ignoreCase = true) && getChatViewModel().getCurrentEditMessage().value == null && text != chat?.draft?.trim()) {
                SendMessageRequest(chat?.visitorid, text.toString(), LiveChatUtil.getSID(), chat?.chid).execute()
                searchText = text.toString()
            }
            // Every pass reschedules itself, so the 3 s polling continues until its pending
            // messages are removed.
            sendEmptyMessageDelayed(0, 3000)
        }
    }

    companion object
}
