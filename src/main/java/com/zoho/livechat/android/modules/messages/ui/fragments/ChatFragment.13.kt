package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ColorRes
import app.ids.DrawableIds
import res.LayoutIds
import app.ids.ResourceStrings
import app.ids.ViewIds
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.LiveChatStateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.ZohoSalesIQ
import helpers.AppUtils
import helpers.TimeUtils
import images.ImageUtils
import tasks.ProactiveQuestionTask
import viewholders.ChatActionsHelper
import viewholders.ChatFooterHolder
import viewholders.ChatViewHolder
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import extensions.ViewUtil
import extensions.isNotNull
import extensions.orZero
import extensions.rename
import extensions.toPx
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zoho.livechat.android.ui.fragments.LiveChatFragment

class ChatFragment : LiveChatFragment(), View.OnClickListener,
    TextWatcher, ChatActionListener, AttachmentListener, View.OnTouchListener,
    ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {
    var conversationId: String? = null
    var isBotHandOffAvailable: Boolean = false
    var handOffText: String? = null
    var lastMessage: Message? = null
    private var isFileAttaching = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    var messagesAdapter: MessagesAdapter? = null
    var chat: SalesIQChat? = null
    var actionBar: ActionBar? = null
    var toolbar: Toolbar? = null
    private var handler: Handler? = null
    private var handler2: Handler? = null
    private var attachmentViewHolder: ChatActionsHelper? = null

    private var bottomSheetHolder: ChatFooterHolder? = null
    private var audioRecorder: WavAudioRecorder? = null
    private var fileUri: Uri? = null

    private var isBottomHidden: Boolean = true
    var lastScrollState = RecyclerView.SCROLL_STATE_IDLE
    private var elapsedSeconds: Int = 0

    private var dialog: androidx.appcompat.app.a_2? = null
    private var chatId: String? = null

    /**
     * Handles every message on the main looper, so refreshBottomView runs on the UI thread
     * whichever thread posts to it.
     */
    private inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    private fun showShareConfirmation(
        fileName: String?,
        mimeType: String?,
        stream: InputStream?,
        size: Long,
    ) {
        lifecycleScope.launch {
            try {
                val fileLayout = layoutInflater.inflate(LayoutIds.siq_image_preview, null)
                val image = fileLayout.findViewById(ViewIds.siq_imagepreview) as ZoomableImageView
                val back = fileLayout.findViewById(ViewIds.siq_imgpreview_back) as ImageView
                val send = fileLayout.findViewById(ViewIds.siq_imagepreview_send_layout) as FrameLayout

                // The send button sits 16dp above the bottom system inset, while the image only
                // clears the inset itself.
                val margin = (16.toPx() + AppUtils.getBottomInset())
                (send.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = margin
                    send.layoutParams = this
                }
                (image.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = AppUtils.getBottomInset()
                    image.layoutParams = this
                }
                send.background = ColorUtil.getShapeDrawable(
                    1,
                    ColorUtil.getColor(send.context, ColorRes.siq_chat_screenshot_preview_icon_background_color),
                )
                (fileLayout.findViewById(ViewIds.siq_imagepreview_send_icon) as ImageView).setImageDrawable(
                    LiveChatUtil.changeDrawableColor(send.context, DrawableIds.salesiq_vector_send, Color.WHITE)
                )
                val title = fileLayout.findViewById(ViewIds.siq_imgpreview_title) as TextView
                title.text = SpannableString(title.context.getString(ResourceStrings.livechat_messages_sharescreenshot)).apply {
                    // The typeface span covers the whole title, from 0 to its length.
                    setSpan(CustomTypefaceSpan(AppUtils.getTypeface()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                var shareFile: File? = null
                var currentTimestamp = TimeUtils.getCurrentTime()
                // Plain substring checks on the MIME type; a null type falls to the generic file
                // branch.
                if (mimeType?.contains("image") == true || mimeType?.contains("video") == true) {
                    title.text = SpannableString(title.context.getString(ResourceStrings.livechat_messages_shareimage)).apply {
                        setSpan(CustomTypefaceSpan(AppUtils.getTypeface()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // The shared stream is resolved to a file off the main thread; the preview
                    // loads only after this finishes.
                    withContext(Dispatchers.IO) {
                        shareFile = resolveSharedFile(shareFile, stream, fileName, currentTimestamp)
                    }
                    ImageUtils.loadImage(image, shareFile?.absolutePath)
                    image.setFitToView(true)
                } else {
                    title.text = SpannableString(title.context.getString(ResourceStrings.livechat_messages_option_sharefile)).apply {
                        setSpan(CustomTypefaceSpan(AppUtils.getTypeface()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    image.setFitToView(true)
                    image.setImageDrawable(
                        ViewUtil.getTintedDrawable(requireContext(), DrawableIds.ic_salesiq_file_filled, Color.parseColor("#333333"))
                    )
                }
                // Full-screen overlay window. FLAG_NOT_FOCUSABLE keeps it from taking key focus,
                // so it never raises the keyboard.
                val params = WindowManager.LayoutParams().apply {
                    height = AppUtils.getScreenHeight()
                    width = AppUtils.getScreenWidth()
                    type = WindowManager.LayoutParams.TYPE_APPLICATION
                    flags =
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                }
                // Without an attached activity there is no WindowManager, and the preview is
                // silently never shown.
                val wdm = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                wdm?.addView(fileLayout, params)
                // Back only removes the overlay; nothing is shared.
                back.setOnClickListener {
                    wdm?.removeViewImmediate(fileLayout)
                }

                send.setOnClickListener {
                    // Refresh the timestamp embedded in the file name before sharing
                    var newName: String? = ""
                    val f = shareFile?.name
                    f?.let {
                        // Every occurrence of the old timestamp in the name is replaced, and
                        // currentTimestamp is updated so shareFile later gets the same value that
                        // is in the name. Example: "img_100.jpg" with timestamp 100 and a new time
                        // of 250 becomes "img_250.jpg".
                        newName = it.replace(currentTimestamp.toString(), TimeUtils.getCurrentTime().also { time -> currentTimestamp = time }.toString())
                    }
                    // shareFile points at the new name only if the rename succeeds.
                    shareFile?.let { file -> newName?.let { name -> if (file.rename(name)) shareFile = File(shareFile?.parent, name) } }
                    // The overlay is removed before sharing starts, so a failed share does not
                    // leave it on screen.
                    wdm?.removeViewImmediate(fileLayout)
                    // Failures while sharing are logged and not rethrown.
                    runCatching { shareFile(stream, shareFile, mimeType, size, fileName, currentTimestamp) }
                        .onFailure { LiveChatUtil.log(it) }
                }
            } catch (e: Throwable) {
                // Any failure while building the preview is only logged, so the preview may not
                // appear at all.
                LiveChatUtil.log(e)
            }
        }
    }

    private fun createLocalMessage(
        chat: SalesIQChat?,
        text: String?,
        timestamp: Long,
        type: Message.Type,
        status: Message.Status,
    ): Message? {
        // Returns null when there is no chat; the timestamp is used for all three time fields.
        return chat?.let { chat ->
            Message.create(chat.convID, chat.visitorid, chat.chid, type, status, timestamp, "", text, timestamp, timestamp, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())
        } ?: run { null }
    }

    /**
     * With no acknowledgement key, the chat is looked up under "trigger_temp_chid". The UI is
     * updated only if a chat is found.
     */
    private suspend fun loadTriggeredChat(acknowledgementKey: String?) {
        withContext(Dispatchers.IO) {
            chat = LiveChatUtil.getChat(acknowledgementKey ?: "trigger_temp_chid")
        }
        if (chat.isNotNull()) {
            messagesAdapter?.updateChat(chat)
            conversationId = chat?.convID
            chatId = chat?.chid
            // The raw key, which may be null, is passed first; the fallback key is passed second.
            getChatViewModel().setAndRefreshCurrentConversationData(acknowledgementKey, acknowledgementKey ?: "trigger_temp_chid")
            doOnResume()
        }
    }

    private fun shareFile(
        stream: InputStream?,
        file: File?,
        mimeType: String?,
        size: Long,
        fileName: String?,
        timestamp: Long?,
        isPreview: Boolean = false,
    ) {
        // Runs on the IO dispatcher within the fragment's lifecycle scope, so it is cancelled when
        // that scope ends.
        lifecycleScope.launch(Dispatchers.IO) { shareFileSuspend(file, timestamp, stream, fileName, size, mimeType, this@ChatFragment, isPreview) }
    }

    override fun onRatingIconClick(message: Message) {
        lifecycleScope.launch { ratingIconClick(message, this@ChatFragment) }
    }

    private fun sendProactiveQuestion(chat: SalesIQChat?) {
        // Without a department, no proactive question is sent.
        if (chat != null && chat.deptid != null) {
            // Defaults to an empty string when the preference is unset, and to null when
            // preferences are unavailable.
            val proactiveQuestionTimespan = AppUtils.getPreferences()?.getString(PREF_PROACTIVE_QUESTION_TIME, "")
            val task = ProactiveQuestionTask(chat.question, proactiveQuestionTimespan, chat.chid, chat.convID)
            // Starts at once when connected; otherwise the task is queued through TimeUtils after
            // initialising it.
            if (LiveChatAdapter.getStatus() == LiveChatAdapter.Status.CONNECTED) {
                task.start()
            } else {
                TimeUtils.initialize()
                TimeUtils.enqueue(task)
            }
        }
    }

    override fun updateLocalFileSize(message: Message) {
        // A null size counts as zero. The extras are reset only when a positive size is stored,
        // which avoids needless updates.
        if (message.extras?.localFileSize.orZero() > 0) {
            getChatViewModel().updateMessageExtras(message.id, message.extras?.copy(localFileSize = 0L))
        }
    }

    /**
     * Integer division, so 25 seconds gives 2.
     */
    fun getPageCount(): Int = elapsedSeconds / 10

    private fun leaveMissedConversation(chatKey: String?) {
        LiveChatUtil.getChat(chatKey)?.apply {
            if (deptid.isNotNull() && status != 7) {
                chatViewHolder.getMessageInput().setText("")
                // The non-null assertion relies on the deptid check above.
                getChatViewModel().leaveAsMissedConversation(chid, convID, deptid!!, question, ZohoSalesIQ.ActivityResolver.resolve(activity))
            } else {
                updateQueueLayout()
                LiveChatStateUtil.refresh()
            }
        } ?: run {
            updateQueueLayout()
            LiveChatStateUtil.refresh()
        }
    }

    private data class MessagePosition(
        val message: Message,
        val position: Int,
    )

    private companion object {
        private const val PREF_PROACTIVE_QUESTION_TIME = "proactive_question_time"
    }
}
