package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.ids.ColorRes
import app.ids.ResourceStrings
import app.ids.ViewIds
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ChatSessionUtil
import com.zoho.livechat.android.utils.ColorUtil
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.PermissionUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import extensions.ViewUtil
import extensions.hide
import extensions.isValid
import extensions.toLongValue
import formatting.TextFormatter
import helpers.AppUtils
import helpers.ConnectivityNotifier
import holders.ChatActionsHelper
import holders.ChatCountDownTimer
import holders.ChatFooterHolder
import holders.ChatViewHolder
import java.io.File
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener

class ChatFragment: LiveChatFragment() ,
    View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener, View.OnTouchListener,
    ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {
    companion object

    class MessageWithPosition(val message: Message, val position: Int)

    var isBottomHidden: Boolean = false
    /**
     * Raw X at which the record press began.
     */
    var pendingCount: Int = 0
    /**
     * Drag distance in pixels at which the recording is cancelled.
     */
    var lastScrollState: Int = 0
    var lastTimestamp2: Long = 0L
    var elapsedSeconds: Int = 0
    var audioRecorder: WavAudioRecorder? = null
    var fileUri: Uri? = null
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    var actionBar: ActionBar? = null
    var chat: SalesIQChat? = null
    var chatId: String? = null
    var departmentId: String? = null
    var departmentName: String? = null
    var handOffAcknowledgement: String? = null
    var toolbar: Toolbar? = null
    var layoutManager: LinearLayoutManager? = null
    var lastTimestamp: Long? = null
    val defaultPadding = 0
    var messagesAdapter: MessagesAdapter? = null
    var handler: Handler? = null
    var handler2: Handler? = null
    lateinit var chatViewHolder: ChatViewHolder
    var chatInputHolder: ChatCountDownTimer?=null
    var attachmentViewHolder: ChatActionsHelper?=null
    var bottomSheetHolder: ChatFooterHolder?=null
    var draftText: String = ""
    var isListenerRegistered = false
    lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Bound to the main looper, so refreshBottomView runs on the UI thread for any message,
     * whatever its what value.
     */
    inner class MainThreadHandler: Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    /**
     * Items 1 and 2 are matched by literal id. Returning true marks the item as handled here, and
     * false passes it on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            if (isValid(activity)) {
                activity?.onBackPressed()
            }
            return true
        }
        if (itemId == ViewIds.share_image) {
            return true
        }
        if (itemId == 2) {
            if (chat == null) {
                var chid: String? = null
                var convId: String? = null
                if (isValid(arguments)) {
                    chid = arguments?.getString("chid", null)
                    convId = arguments?.getString("convID", null)
                }
                // A conversation id from the arguments takes precedence over the chat id.
                chat = if (isValid(convId)) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chid)
            }
            if (isValid(chat)) {
                showEndChatConfirmation()
            }
            return true
        }
        if (itemId == 1) {
            showEmailTranscriptDialog()
            return true
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Keyboard and focus are released and the three holders cancelled before the draft is
        // saved. No timer callback runs while the fragment is paused.
        LiveChatUtil.hideKeyboard(chatViewHolder.getMessageEditText())
        chatViewHolder.getMessageEditText().clearFocus()
        AppUtils.setFlag(false, "temp_chid")
        bottomSheetHolder?.cancel()
        chatInputHolder?.cancel()
        attachmentViewHolder?.cancel()
        saveDraft()
        ChatSessionUtil.clear()
    }

    override fun onResume() {
        super.onResume()
        doOnResume()
    }
    override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
        updateSendButton(false)
        when {
            // While disconnected, every keystroke reports offline, and the refresh branch is
            // skipped.
            LiveChatAdapter.getFormatedStatus() != LiveChatAdapter.Status.CONNECTED -> ConnectivityNotifier.notifyOffline()

            isValid(chat) && (chat?.let { c->
                c.status == 2 && draftText.isEmpty() && isValid(handler)
            } == true) -> {
                // Pending message 0 is dropped before sending a new one, so rapid typing queues at
                // most one bottom-view refresh.
                handler?.removeMessages(0)
                handler?.sendEmptyMessage(0)
            }
        }
        val lineCount = chatViewHolder.getMessageEditText().lineCount
        // pendingInteger holds the previous line count, and pendingLineCount holds the first
        // visible position from the previous keystroke. The list follows the input only when its
        // height changed while the list was at position 0.
        if (pendingInteger == null || lineCount != pendingInteger) {
            if (pendingLineCount == 0) {
                scrollToLatest()
            }
        }
        pendingInteger = lineCount
        pendingLineCount = getFirstVisiblePosition()
    }
    var pendingInteger: Int? = null
    var pendingLineCount: Int? = null
    override fun onTick(timeLeft: Int) {
        // Nothing is shown without a chat or when its timer end time is 0.
        if (chat == null || chat?.timerEndTime?.toLong() == 0L) return
        // Decided before the timer layout is made visible. The list scrolls only when it is at
        // position 0 and the banner is appearing for the first time, so later ticks do not keep
        // scrolling.
        val shouldScroll = if (getFirstVisiblePosition() == 0) {
            chatViewHolder.getEndChatTimerLayout().visibility != View.VISIBLE
        } else false
        chatViewHolder.getEndChatTimerLayout().visibility = View.VISIBLE
        val endChatEndingMessage = resources.getString(ResourceStrings.livechat_messages_endchattimer)
        // The countdown is coloured from the "%1$s" placeholder to the end of the text. The index
        // is taken from the unformatted template, so it matches the formatted text only while
        // nothing before the placeholder changes length when formatted. For "Ends in %1$s s" the
        // index is 8, and the span starts at the number. A template without the placeholder gives
        // -1, and setSpan throws.
        val messageString = endChatEndingMessage.indexOf("%1\$s")
        val formattedMessage = String.format(endChatEndingMessage, timeLeft.toString())
        val spannableChatEnding = SpannableString(formattedMessage)
        val context = chatViewHolder.getContentLayout().context
        spannableChatEnding.setSpan(
            ForegroundColorSpan(
                ViewUtil.getColor(
                    context,
                    ColorRes.siq_chillie_red
                )
            ),
            messageString,
            spannableChatEnding.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        chatViewHolder.getEndChatTimerTextView().text = spannableChatEnding
        if (shouldScroll) {
            scrollToLatest()
        }

    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // With text in the input, the event is not consumed, so the button behaves as a normal
        // send.
        if (!isInputEmpty()) {
            return false
        }
        val rawX = event.rawX.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isValid(activity) && ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (PermissionUtil.shouldShowRationale(Manifest.permission.RECORD_AUDIO)) {
                        PermissionUtil.showPermissionDialog(
                            activity,
                            305,
                            resources.getString(ResourceStrings.livechat_permission_microphone)
                        ).setOnDismissListener { dialog -> onDialogDismissed(this, dialog) }
                    } else {
                        permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                    // The touch is consumed after asking for the microphone, and no recording
                    // starts in this gesture.
                    return true
                }
                chatViewHolder.getRecordingLayout().visibility=View.VISIBLE
                chatViewHolder.getRecordIcon().setColorFilter(
                    ColorUtil.getColor(
                        chatViewHolder.getRecordIcon().context,
                        ColorRes.siq_chat_input_active_recordiconcolor
                    ), PorterDuff.Mode.SRC_ATOP
                )
                chatViewHolder.getInputLayout().visibility=View.INVISIBLE
                // Start X of the press and the cancel distance of a quarter of the screen width,
                // used by ACTION_MOVE.
                pendingCount = event.rawX.toInt()
                lastScrollState = AppUtils.getScreenWidth() / 4
                startVoiceRecording()
            }
            MotionEvent.ACTION_MOVE -> {
                if (isValid(audioRecorder)) {
                    if (event.rawX - rawX > 0.5) {
                        audioRecorder?.setRecording(false)
                    } else {
                        audioRecorder?.setRecording(true)
                    }
                }
                val moveby = (pendingCount - event.rawX).toInt()
                val isRtl = MobilistenUtil.isRtl()
                // The slide only follows the finger while moveby is positive, meaning it was
                // dragged toward the start of the screen.
                if ((isRtl && moveby < 0 || !isRtl) && moveby > 0) {
                    chatViewHolder.getRecordSlideLayout().x = (-moveby).toFloat()
                    // Opacity fades in proportion to drag distance. With a 1080 px screen the
                    // limit is 270: a 135 px drag gives alpha 0.5, and 270 px or more gives 0 or
                    // less.
                    val alpha: Float = (lastScrollState -  Math.abs(moveby)).toFloat() / lastScrollState
                    // While some opacity remains and the chat is not in status 4, the drag only
                    // fades the slide layout. Reaching zero, or status 4, falls through to
                    // cancelling.
                    if (!(alpha <= 0f) && !(isValid(chat) && chat?.status == 4)) {
                        chatViewHolder.getRecordSlideLayout().alpha = alpha
                        return true
                    }
                    // Sliding far enough cancels the running recording
                    if(!isBottomHidden) {
                        return true
                    }
                    // A vibration failure is only logged, so the recording is still cancelled.
                    try{
                        if(isValid(activity)){
                            // VibrationEffect needs API 26. The one-shot lasts 150 ms at amplitude
                            // 10 on the 1–255 scale.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                vibrator.vibrate(VibrationEffect.createOneShot(150, 10))
                            } else {
                                val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                vibrator.vibrate(150)
                            }
                        }
                    } catch (e: Exception) {
                        LiveChatUtil.log(e)
                    }
                    stopVoiceRecording()
                    resetTimer()
                    // A synthetic ACTION_UP, 100 ms after its down time at (0,0), is dispatched to
                    // the record button to end its gesture once the recording is stopped.
                    val cancel: MotionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100,
                        MotionEvent.ACTION_UP,
                        0f,
                        0f,
                        0
                    )
                    chatViewHolder.getRecordButton().dispatchTouchEvent(cancel)
                    return true
                }
                // Dragging the other way snaps the slide layout back to its resting place.
                chatViewHolder.getRecordSlideLayout().x = 0f
                chatViewHolder.getRecordSlideLayout().alpha = 1f
                return true
            }
            MotionEvent.ACTION_UP -> {
                // Read before stopVoiceRecording, so the decision to send uses the state at
                // release.
                val wasHidden = isBottomHidden
                stopVoiceRecording()
                // A recording is only sent when getPageCount() is at least 1. In status 4 it is
                // discarded and the views are reset.
                if (wasHidden && getPageCount() >= 1) {
                    if (isValid(chat) && chat?.status == 4) {
                        resetChatViewTransform()
                        resetTimer()
                        return true
                    }
                    var file: File? =null
                    if(isValid(fileUri?.path)) {
                        file = fileUri?.path?.let { path -> File(path) }
                        MediaScannerConnection.scanFile(
                            activity,
                            arrayOf(file?.absolutePath), null
                        ) { s: String?, uri: Uri? -> onFileSelected(s, uri) }
                    }
                    //Finish-> Send Recording
                    val filePath = MobilistenUtil.FileHelper.getPath(fileUri)
                    val fileName = ImageUtils.getFileNameFromUri(fileUri)
                    val x: String = fileName
                    // The upload name is the file name up to its last underscore, plus ".mp3".
                    // "rec_123.wav" becomes "rec.mp3". With no underscore the whole name is kept:
                    // "voice.wav" becomes "voice.wav.mp3".
                    var act = x.lastIndexOf("_")
                    if ((act < 0)) act = x.length
                    var audioName = x.substring(0, act)
                    audioName += ".mp3"
                    var audioFile: File? = null
                    try {
                        if(file!=null)
                            audioFile =
                                File(file?.parentFile?.absolutePath +
                                        "/" +
                                        fileName)
                        audioFile?.createNewFile()
                        if(isValid(audioFile))
                            if (file?.exists() == true) {
                                file?.renameTo(audioFile)
                            }
                        // When no audio file could be built, the size passed is 0. Any exception
                        // here is logged, and the reset below still runs.
                        shareFile(
                            null,
                            audioFile,
                            filePath,
                            audioFile?.length()?: 0L,
                            audioName,
                            lastTimestamp,
                            true
                        )
                    } catch (e: Exception) {
                        LiveChatUtil.log(e)
                    }
                }
                // The timer and view transform are reset after every release, whether or not
                // anything was sent.
                resetTimer()
                resetChatViewTransform()
            }
            // A cancelled gesture is treated like a release, so a recording still goes out when
            // the same conditions hold.
            MotionEvent.ACTION_CANCEL -> {
                val wasHidden = isBottomHidden
                stopVoiceRecording()
                if (wasHidden && getPageCount() >= 1) {
                    if (isValid(chat) && chat?.status == 4) {
                        resetChatViewTransform()
                        resetTimer()
                        return true
                    }
                    var file: File? =null
                    if(isValid(fileUri?.path)) {
                        file = fileUri?.path?.let { path -> File(path) }
                        MediaScannerConnection.scanFile(
                            activity,
                            arrayOf(file?.absolutePath), null
                        ) { s: String?, uri: Uri? -> onFileSelected(s, uri) }
                    }
                    //Finish-> Send Recording
                    val filePath = MobilistenUtil.FileHelper.getPath(fileUri)
                    val fileName = ImageUtils.getFileNameFromUri(fileUri)
                    val x: String = fileName
                    var act = x.lastIndexOf("_")
                    if ((act < 0)) act = x.length

                    var audioName = x.substring(0, act)
                    audioName += ".mp3"
                    var audioFile: File? = null
                    try {
                        if(file!=null)
                            audioFile =
                                File(file?.parentFile?.absolutePath +
                                        "/" +
                                        fileName)
                        audioFile?.createNewFile()
                        if(isValid(audioFile))
                            if (file?.exists() == true) {
                                file?.renameTo(audioFile)
                            }

                        shareFile(
                            null,
                            audioFile,
                            filePath,
                            audioFile?.length()?: 0L,
                            audioName,
                            lastTimestamp,
                            true
                        )
                    } catch (e: Exception) {
                        LiveChatUtil.log(e)
                    }
                }
                resetTimer()
                resetChatViewTransform()
            }
        }
        // Every touch on the view is consumed, including actions not handled above.
        return true
    }


    override fun retryMessage(message: Message) {
        // In status 1 or 5 with a form context running, and in status 7 with a proactive form
        // context running, a retry goes through sendVisitorDetail. Otherwise the view model
        // resends the message, and a dialog update follows only on success.
        if ((chat?.status == 1 || chat?.status == 5) && LiveChatUtil.isFormContextStarted()) {
            sendVisitorDetail(message.content ?: "", false, message.id.toLongValue())
        } else if (chat?.status != 7 || !LiveChatUtil.isProActiveFormContextStarted()) {
            getChatViewModel().retrySendingMessage(message) {retrySuccess->
                if(retrySuccess) showAlertDialog(false)
            }
        } else {
            sendVisitorDetail(message.content ?: "", false, message.id.toLongValue())
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the chat view cannot be set up, the screen is closed rather than left half-built.
        runCatching {
            initChatView()
        }.onFailure {
            onBackPressed()
        }
    }
    fun setupGlobalLayoutListener() {
        // The flag keeps the same layout listener from being added twice.
        if (!isListenerRegistered) {
            chatViewHolder.getRootLayout().viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            isListenerRegistered = true
        }
    }
    fun updateAdvertiseBadge(){
        // An active chat that is not in status 3 or 4 links to one target, and no chat at all
        // links to another. Anything else hides the badge. Scrolling keeps the newest message
        // visible above the badge.
        if (chat != null && chat?.status != 4 && chat?.status != 3 && LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.getAdvertiseBadgeLayout().visibility = View.VISIBLE
            chatViewHolder.getAdvertiseBadgeLink().setOnClickListener { this.onMobilistenLinkClick(it)  }
            if (isValid(chatViewHolder.getRootLayout())) {

                scrollToLatest()
            }
        } else if (chat == null && LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.getAdvertiseBadgeLayout().visibility = View.VISIBLE
            chatViewHolder.getAdvertiseBadgeLink().setOnClickListener { this.onPoweredByClick(it) }
            if (isValid(chatViewHolder.getRootLayout())) {
                scrollToLatest()
            }
        } else {
            chatViewHolder.getAdvertiseBadgeLayout().hide()
        }
    }
    fun openCameraPermission() {
        // Without an activity, no permission dialog or request is made.
        if (activity != null) {
            if (PermissionUtil.shouldShowRationale(
                    Manifest.permission.CAMERA
                )
            ) {
                PermissionUtil.showPermissionDialog(
                    activity, 301,
                    activity?.getString(ResourceStrings.livechat_permission_camera)
                ).setOnDismissListener { dialog ->
                    onDialogCancel(this, dialog)
                }
            } else {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }

    }

    override fun showBotCardImage(message: Message,position: Int){
        runCatching {
            LiveChatUtil.hideKeyboard(chatViewHolder.getMessageEditText())
            val botCardImg=Intent(context, ViewBotCardImageActivity::class.java)
            botCardImg.putExtra("IMAGEDNAME", TextFormatter.getInstance().format(message.displayName).toString())
            botCardImg.putExtra("IMAGETIME", message.serverTime)
            botCardImg.putExtra("IMAGEID", message.id)
            // Position indexes the display card elements. Any failure, such as a missing element,
            // is logged, and no screen opens.
            val imgUri=message.meta?.displayCard?.elements?.get(position)
            botCardImg.putExtra("IMAGEURI",imgUri?.image)
            botCardImg.putExtra("position",position)
            botCardImg.putExtra("id",imgUri?.id)
            startActivity(botCardImg)
        }.onFailure {
            LiveChatUtil.log(it)
        }
    }

}
