package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.view.e1_2
import androidx.core.view.e2_2
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ids.ColorRes
import app.ids.ResourceStrings
import app.ids.ViewIds
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import common.AppUtils
import common.TimeUtils
import java.io.File
import formatters.TextFormatter
import viewholders.ChatViewHolder
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import extensions.isNotNull
import extensions.orFalse
import extensions.orZero
import tasks.MessageSendTask

internal class ChatFragment : LiveChatFragment(),
    View.OnClickListener,
    TextWatcher, ChatActionListener, AttachmentListener, View.OnTouchListener, ScrollListener,
    ChatItemListener, LoadMoreListener, MessageActionListener {

    var departmentName: String? = null

    lateinit var chatViewHolder: ChatViewHolder

    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var salesIQChat: SalesIQChat? = null
    internal var toolbar: Toolbar? = null
    internal var handler: Handler? = null
    var lastTimestamp = 0L
    var chatId: String? = null
    var departmentId: String? = null

    var draftText: String = ""

    private val defaultPadding = 0
    var isAtBottom = false

    val chatViewModel: ChatViewModel by viewModels()

    companion object

    override fun sendTextMessage(text: String, visibility: Boolean) {
        if (AppUtils.isNetworkAvailable()) {
            if (isNotNull(chatViewHolder.messageInput())) {
                LiveChatUtil.hideKeyboard(chatViewHolder.messageInput())
            }
            val time = TimeUtils.getCurrentTime()

            val message = MessagesUtil.createMessage(
                salesIQChat,
                text,
                time,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                "",
                Message.Type.Text,
                Message.Status.Sending,
            )

            message?.let {
                // The second argument is true only when the list currently shows position 0.
                chatViewModel.addMessageAsync(it, getFirstVisiblePosition() == 0)
            }

            // The stored proactive chat id is used only while a proactive form context has
            // started.
            val proactiveChatId =
                AppUtils.getPreferences()
                    ?.getString("proactive_chid", null)
                    ?.takeIf { isNotNull(it) && LiveChatUtil.isProActiveFormContextStarted() }
                    ?.let { LiveChatUtil.getChat(it) }

            // Chat resolution order: the proactive chat, then the "temp_chid" chat, then the chat
            // for chatId, or "trigger_temp_chid" when chatId is null.
            val chatToUse = proactiveChatId
                ?: LiveChatUtil.getChat("temp_chid")
                ?: LiveChatUtil.getChat(chatId ?: "trigger_temp_chid")

            // No send task is created when createMessage returned no message or the message has no
            // id.
            val messageToChatTask =
                message?.id?.let { id -> MessageSendTask(chatToUse, LiveChatUtil.getAVUID(), visibility.toString(), id) }

            messageToChatTask?.setListener(this)
            messageToChatTask?.start()
        } else {
            // While offline, no message is created or queued; the user only sees a toast.
            Toast.makeText(context, ResourceStrings.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    fun getInputLayoutBias(): Float {
        val layoutParams = chatViewHolder.inputLayout().layoutParams as ConstraintLayout.LayoutParams
        return layoutParams.W
    }

    // Checks the root window insets of the decor view for the inset type given by e2_2.m_2.c()
    fun isInsetVisible(): Boolean {
        val view = getRootDecorView()
        return view?.let { e1_2.H(it) }?.r(e2_2.m_2.c()).orFalse()
    }

    override fun onMessageClick(message: Message, position: Int) {
        showMessageActions(message)
    }

    internal class MessagePosition(val message: Message, val position: Int)

    override fun openFile(file: File) {
        val target = Intent(Intent.ACTION_VIEW)
        val fileUri: Uri?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            target.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            val authority = "${activity?.packageName}.siqfileprovider"
            fileUri = activity?.let { FileProvider.getUriForFile(it, authority, file) }
        } else {
            fileUri = Uri.fromFile(file)
        }

        val extension = MimeTypeMap.getFileExtensionFromUrl(file.getName())

        var mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        if (mimetype == null) {
            mimetype = "*/*"
        } else if (mimetype.startsWith("text/")) {
            mimetype = "text/*"
        }

        target.setDataAndType(fileUri, mimetype)
        try {
            activity?.startActivity(target)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Toast.makeText(
                getActivity(),
                ResourceStrings.livechat_messages_attachment_notopen, Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun createAttachmentMessage(
        imageFile: File,
        attachmentType: String?,
        size: Long,
        name: String?,
        time: Long?
    ): Message? {
        val timeInMillis = time ?: TimeUtils.getCurrentTime()
        var dimension: Message.Attachment.Dimension? = null
        // Only image types of at most 51200000 bytes get a measured dimension. Any other file
        // keeps a null dimension.
        if (size <= 51200000L && attachmentType != null && attachmentType.contains(
                "image"
            )
        ) {
            val bmOptions = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixels. An undecodable file leaves both at -1.
            bmOptions.inJustDecodeBounds = true
            bmOptions.inInputShareable = false
            bmOptions.inPurgeable = true
            bmOptions.inPreferredConfig = Bitmap.Config.ALPHA_8
            bmOptions.inDither = true

            BitmapFactory.decodeFile(imageFile.absolutePath, bmOptions)
            val imageWidth = bmOptions.outWidth
            val imageHeight = bmOptions.outHeight

            dimension = ImageUtils.getDimensions(imageWidth, imageHeight)
        }

        var duration: String? = null
        var durationInNumber = -1L
        if (((attachmentType != null && attachmentType.contains("video")) || (attachmentType != null && attachmentType.contains(
                "audio"
            ))) && isNotNull(context)
        ) {
            val sec: Long
            val durationStringInSec: String
            val mediaFile = MediaMetadataRetriever()
            // A failure to open the file is swallowed here, so unreadable media ends up with no
            // duration rather than aborting the message.
            runCatching {
                mediaFile.setDataSource(context, Uri.fromFile(imageFile))
            }
            val videoData = mediaFile.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            // A missing or non-numeric duration stays -1, and then durationFormatted stays null.
            durationInNumber = videoData?.toLongOrNull() ?: -1
            if (durationInNumber != -1L) {
                // Worked example: 125000 ms gives min 2 and sec 5, shown as "02:05". Minutes are
                // not capped at 60, so 3725000 ms gives "62:05".
                sec = durationInNumber / 1000 % 60
                val min = durationInNumber / 1000 / 60
                durationStringInSec = "${if (min < 10) "0" else ""}$min:${if (sec < 10) "0" else ""}$sec"
                duration = durationStringInSec
            }
        }
        // The type is matched by substring, in the order image, video, audio. A null or unmatched
        // type becomes a plain File message.
        val messageType = if (attachmentType != null && attachmentType.contains("image")) {
            Message.Type.Image
        } else if (attachmentType != null && attachmentType.contains("video")) {
            Message.Type.Video
        } else if (attachmentType != null && attachmentType.contains("audio")) {
            Message.Type.Audio
        } else {
            Message.Type.File
        }

        return buildMessage(
            salesIQChat,
            null,
            timeInMillis,
            messageType
        )?.copy(
            attachment = Message.Attachment(
                fileType = attachmentType,
                fileSize = size,
                fileId = name,
                localPath = imageFile.absolutePath,
                dimension = dimension,
                contentType = attachmentType
            ),
            extras = Message.Extras(
                localPath = imageFile.absolutePath,
                fileName = imageFile.name,
                size = size,
                duration = durationInNumber,
                durationFormatted = duration,
                uploadFileType = UploadFileType.Attachment
            )
        )
    }

    val isInputEmpty: Boolean
        get() {
            // Trimming every char up to ' ' also drops control characters, so whitespace-only
            // input counts as empty.
            return chatViewHolder.messageInput().getText().toString().trim { it <= ' ' }.isEmpty()
        }

    fun updateAttachButtonState() {
        // For a pending agent chat, the input gets 12dp start padding next to a 50dp attach
        // button. Otherwise the button is collapsed to 0 width and the input gets 16dp.
        if (isPendingAgentChat()) {
            chatViewHolder.messageInput()
                .setPadding(
                    AppUtils.dpToPx(12f),
                    chatViewHolder.messageInput().getPaddingTop(),
                    chatViewHolder.messageInput().getPaddingEnd(),
                    chatViewHolder.messageInput().getPaddingBottom()
                )
            chatViewHolder.attachmentButton().layoutParams.width = AppUtils.dpToPx(50f)
            val isAllowed = isInputAllowed()
            if (isAllowed) {
                chatViewHolder.attachmentButton().setOnClickListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.attachmentButton())
                chatViewHolder.attachmentIcon().alpha = 1.0f
            } else {
                chatViewHolder.attachmentButton().setOnClickListener(null)
                chatViewHolder.attachmentButton().isClickable = false
                chatViewHolder.attachmentButton().setBackgroundResource(0)
                // The disabled state is both dimmed and unclickable, and the tint below also
                // switches to the disabled color.
                chatViewHolder.attachmentIcon().alpha = 0.38f
            }
            if (isNotNull(context)) {
                val colorRes = if (isAllowed) {
                    ColorRes.siq_chat_input_attachment_iconcolor
                } else {
                    ColorRes.siq_chat_input_attachment_disabled_icon_color
                }
                val color = ColorUtil.getColor(context, colorRes)
                val drawable = chatViewHolder.attachmentIcon().drawable
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            chatViewHolder.messageInput()
                .setPadding(
                    AppUtils.dpToPx(16f),
                    chatViewHolder.messageInput().getPaddingTop(),
                    chatViewHolder.messageInput().getPaddingEnd(),
                    chatViewHolder.messageInput().getPaddingBottom()
                )
            val layoutParams = chatViewHolder.attachmentButton().layoutParams
            layoutParams.width = AppUtils.dpToPx(0f)
            chatViewHolder.attachmentButton().requestLayout()
            chatViewHolder.attachmentButton().setOnClickListener(null)
            chatViewHolder.attachmentButton().isClickable = false
            chatViewHolder.attachmentButton().setBackgroundResource(0)
        }
    }

    override fun hideLoadingView() {
        chatViewHolder.loadingView().setVisibility(View.GONE)
    }

    override fun openImageViewer(imageView: ImageView, message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.messageInput())

            // Captured when the viewer opens and shadows the field, so closing the viewer
            // re-scrolls only if the list was at the bottom at that moment.
            val isAtBottom = getFirstVisiblePosition() == 0

            val fragment = ImageViewerFragment()
            val bundle = Bundle()

            fragment.setOnCloseListener {
                chatViewHolder.messageListView().setPadding(0, 0, 0, 0)
                chatViewHolder.messageListView().post {
                    if (isAtBottom) {
                        scrollToBottom()
                    }
                }
            }
            bundle.putString("chat_id", salesIQChat?.chid)
            bundle.putString("message_id", message.id)
            // The server time is used only when it is set and positive, otherwise the client time.
            bundle.putLong("time", message.serverTime?.takeIf { it > 0 } ?: message.clientTime)
            val senderName = message.sender
            val resources = context?.resources
            // Senders whose id starts with "$" are shown as the localized "you" string. All others
            // get their formatted display name.
            if (senderName?.startsWith("$") == true && isNotNull(context)) {
                if (resources != null) {
                    val senderString = resources.getString(ResourceStrings.livechat_messages_you)
                    senderString?.let { bundle.putString("display_name", it) }
                }
            } else {
                bundle.putString("display_name", TextFormatter.getInstance().format(message.displayName).toString())
            }
            message.attachment?.let { attachment ->
                attachment.fileName?.let { fileName ->
                    bundle.putString("file_name", fileName)
                }
            }
            fragment.setArguments(bundle)
            if (isNotNull(activity)) {
                activity?.supportFragmentManager?.beginTransaction()?.x(true)?.c(
                    ViewIds.siq_articles_framelayout,
                    fragment,
                    ImageViewerFragment::class.java.getName()
                )?.addToBackStack(ImageViewerFragment::class.java.getName())
                    ?.i()
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    fun getFirstVisiblePosition(): Int {
        // Prefers the first fully visible row. If none is fully visible (-1), it falls back to the
        // first partly visible row, and to 0 when there is no layout manager.
        val firstCompletelyVisibleItemPosition = layoutManager?.findFirstCompletelyVisibleItemPosition()?.takeIf { it != -1 }

        return firstCompletelyVisibleItemPosition
            ?: layoutManager?.findFirstVisibleItemPosition().orZero()
    }

    /**
     * A missing adapter counts as having no messages.
     */
    fun hasMessages() = messagesAdapter?.getItemCount().orZero() > 0

    fun saveGdprConsent() {
        // apply() writes the consent flag asynchronously. The conversation sync runs only when a
        // chat is set.
        AppUtils.getPreferences()?.edit()
            ?.putBoolean("chat_gdpr_consent", true)
            ?.apply()
        salesIQChat?.let {
            CursorUtility.syncConversation(it)
        }
    }

    /**
     * Bound to the main looper, so refreshBottomView always runs on the UI thread whichever thread
     * sends. The message contents are ignored.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }
}
