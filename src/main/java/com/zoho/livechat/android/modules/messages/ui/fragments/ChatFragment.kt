/*
 * Runs one chat screen: it loads the chat record and its messages, shows them in a reversed
 * RecyclerView, and sends whatever the visitor types, picks, photographs or records down the path
 * that fits the chat's status. Control starts in onCreateView, which reads the arguments,
 * registers the broadcast receiver and launches waitForTriggerIfNeeded, loadConversation and
 * onConversationLoaded in that order, while onViewCreated resolves the chat in initChatView. State
 * is shared through mutable fields, above all salesIQChat, chatId and conversationId, which many
 * methods read and several replace after re-reading storage. The view model's flows feed the list
 * and the reply/edit panel, and timers, handlers and the companion's helpers keep the input, queue
 * banner, recording and draft views in step.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Base64
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.DrawableIds
import app.ids.ViewIds
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ViewBotCardImageActivity
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.constants.SalesIQConstants
import com.zoho.livechat.android.constants.SalesIQConstants.Error.Codes
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.messaging.wms.common.WmsUtil
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetFlowMessageUseCase
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.Message.RespondedMessage
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.domain.entities.MessageTextUtils
import com.zoho.livechat.android.modules.messages.domain.entities.UploadFileType
import com.zoho.livechat.android.modules.messages.domain.usecases.SyncMessagesTranscriptUseCase
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.modules.messages.ui.helpers.MessageHelper
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.adapters.AttachmentOptionsAdapter
import com.zoho.livechat.android.ui.adapters.DepartmentAdapter
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder
import com.zoho.livechat.android.ui.customviews.ZoomableImageView
import com.zoho.livechat.android.ui.fragments.ArticlesFragment
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ChatConfig
import com.zoho.livechat.android.utils.ChatPrefs
import com.zoho.livechat.android.utils.ChatSessionState
import com.zoho.livechat.android.utils.ChatSessionUtil
import com.zoho.livechat.android.utils.ChatStateUtils
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.ConfigUtil
import com.zoho.livechat.android.utils.CustomTypefaceSpan
import com.zoho.livechat.android.utils.DepartmentLookup
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.FormStateUtils
import com.zoho.livechat.android.utils.FormUtils
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatStateUtil
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.LogsUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.PermissionUtil
import com.zoho.livechat.android.utils.SessionUtil
import com.zoho.livechat.android.utils.WavAudioRecorder
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.android.tracking.UTSUtil
import core.SDKConfig
import debug.DebugInfo
import delegates.LazyDelegate
import extensions.CommonUtil
import extensions.GsonHelper
import extensions.IdUtils
import extensions.ViewUtil
import extensions.ViewVisibilityUtil
import extensions.deserialize
import extensions.deviceTimeZone
import extensions.formatFileSize
import extensions.fromJsonObject
import extensions.getColorFromAttribute
import extensions.hide
import extensions.isGreaterThan
import extensions.isNotNull
import extensions.isNotNullOrEmpty
import extensions.isNull
import extensions.isNullOrEmpty
import extensions.isTrue
import extensions.isValid
import extensions.isValueNotBlank
import extensions.orFalse
import extensions.orZero
import extensions.parseContent
import extensions.rename
import extensions.show
import extensions.toDisplayName
import extensions.toIntOrZero
import extensions.toLongValue
import extensions.toPx
import flags.ScreenshotFlags
import formatters.TextFormatter
import fu.ChatStartupThread
import helpers.AppUtils
import helpers.ConnectivityNotifier
import helpers.TimeUtils
import images.ImageLoader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Hashtable
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.ChatStateListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.MessageClickListener
import listeners.MessageSelectionListener
import listeners.ScrollListener
import managers.ApplicationManager
import media.PendingImage
import models.OptionItem
import preferences.PreferenceUtil
import ranges.VisibleRange
import requests.ConversationsRequest
import requests.SendMessageRequest
import results.SalesIQResult
import screenshot.ScreenshotHelper
import state.ScreenshotState
import tasks.ChatTimeoutRequest
import tasks.EmailVerificationTask
import tasks.EndChatTask
import tasks.EndWaitingChatTask
import tasks.MessageSendTask
import tasks.ProactiveQuestionTask
import uploads.FileUploader
import utils.ViewUtils
import viewholders.ChatActionsHelper
import viewholders.ChatCountDownTimer
import viewholders.ChatFooterHolder
import viewholders.ChatViewHolder

/**
 * The fragment is its own listener for views, the text watcher, touch handling, timers, send tasks
 * and the message adapter, so those objects call straight into the methods below; MessageSendTask,
 * ChatCountDownTimer, ChatFooterHolder and MessagesAdapter all receive this fragment through
 * setListener.
 */
class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher,
    ChatActionListener, AttachmentListener, View.OnTouchListener, ScrollListener,
    ChatItemListener, LoadMoreListener, MessageActionListener, MessageClickListener,
    ChatStateListener, MessageSelectionListener, MessageActionsBottomSheet.OnMessageActionListener {
    /**
     * Text last sent by DraftHandler as a typing draft. onTextChanged starts the draft loop only
     * while this is empty, and both sendEnteredText and sendQuestionMessage reset it to "", so the
     * first keystroke after a send begins a new draft cycle.
     */
    private var draftText: String = ""
    /**
     * Message marked by setReplyTarget after a sync has brought a reply target into the list;
     * scrollToMessage clears it when it scrolls to a message with the same id.
     */
    private var highlightedMessage: Message? = null
    /**
     * Suggestions layout whose send is waiting on a dialog. While it is set, the consent and
     * department dialogs do not write text back into the input; the confirm paths hide it and
     * clear it through clearPendingState.
     */
    private var pendingView: View? = null
    /**
     * Newest message as last delivered by messagesStateCollector; onFilePickResult accepts picked
     * files only when this is a WidgetFileUpload card.
     */
    private var lastMessage: Message? = null
    /**
     * The chat record this screen works on, or null before a chat is loaded or created. Many paths
     * re-read it from storage by chid and replace it, so a reference kept across a call may no
     * longer be the one held here.
     */
    private var salesIQChat: SalesIQChat? = null
    private var departmentName: String? = null
    /**
     * Conversation id from the "convID" argument, else from "acknowledgement_key"; sendQuestion
     * and sendQuestionMessage generate a UUID while it is still null, and the id is kept so later
     * calls reuse it.
     */
    private var conversationId: String? = null
    /**
     * Recorder of the current voice note, created in startVoiceRecording and released and nulled
     * in stopVoiceRecording.
     */
    private var audioRecorder: WavAudioRecorder? = null
    /**
     * Set by onRecyclerViewLaidOut; the scroll listener clears it together with replyMode once
     * both are true.
     */
    private var isFileAttaching = false
    private var isInitialized = false
    /**
     * Chat id from the "chid" argument. "temp_chid" and "trigger_temp_chid" are used where no chat
     * id is known yet, and the receiver replaces this value when a "refreshchat" broadcast names a
     * new chid for this chat.
     */
    private var chatId: String? = null
    private var replyMode: Boolean = false
    /**
     * Adapter position that a scrollToMessage jump is heading for. The scroll listener watches for
     * it to come into the visible range, then hides messageLoadingView and clears it.
     */
    private var pendingScrollPosition: Int? = null
    /**
     * Assigned in onCreateView; every method that touches a view goes through it, so none of them
     * may run before the view is created.
     */
    private lateinit var chatViewHolder: ChatViewHolder
    /**
     * One countdown serves both the queue (startQueueTimer) and the end-chat timer
     * (startCountDownTimer); each start cancels the one held here before replacing it, so the two
     * never tick together.
     */
    private var countDownTimer: ChatCountDownTimer? = null
    /**
     * Countdown of how long an unattended chat may wait, started by startChatTimer and cancelled
     * in onPause.
     */
    private var waitingCountdown: ChatFooterHolder? = null
    /**
     * Draft sender created in initializeChatView and again by initTypingStatus; onTextChanged
     * posts to it only when it is set.
     */
    private var draftHandler: Handler? = null
    /**
     * Adapter of the message list, built in initializeRecyclerView and null until then, so callers
     * use safe calls.
     */
    private var messagesAdapter: MessagesAdapter? = null
    /**
     * Reversed layout manager of the list, so position 0 is the newest message; many checks read
     * "first visible position is 0" as "the list shows the newest message".
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * True only while handleConnectedToBannerVisibility has the "connected to" banner on screen.
     */
    private var isConnectedBannerShown = false
    private var attachmentViewHolder: ChatActionsHelper? = null
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null

    /**
     * Origin of a reply jump. onReply stores in position the footer height minus the replying
     * message's bottom, and onScrollButtonClick hands that value back to scrollToMessage as
     * previousItemCount.
     */
    class MessageWithPosition(val message: Message, val position: Int)

    /**
     * Remembers the origins of recent reply jumps so the scroll button can step back through them,
     * newest first. The scroll listener clears it whenever the list reaches the newest message.
     */
    class MessageScrollDataHelper {
        private val lastScrolledReplyMessages: MutableList<MessageWithPosition> by lazy {
            ArrayList<MessageWithPosition>()
        }

        fun addScrollData(messageScrollData: MessageWithPosition) {
            // The list is capped at getMaxSize(). Holding A, B and C, adding D first removes A,
            // leaving B, C, D.
            if (getScrollDataList().size >= getMaxSize()) {
                getScrollDataList().removeAt(0)
            }
            getScrollDataList().add(messageScrollData)
        }

        fun clearScrollData() {
            getScrollDataList().clear()
        }

        fun getScrollDataList(): MutableList<MessageWithPosition> {
            return lastScrolledReplyMessages
        }

        fun getMaxSize() = 3

        fun popLast(): MessageWithPosition? {
            // Returns and removes the most recent origin, or null when none is left, in which case
            // onScrollButtonClick scrolls to the newest message.
            return if (getScrollDataList().isNotEmpty()) {
                getScrollDataList().removeAt(getScrollDataList().size - 1)
            } else {
                null
            }
        }
    }

    /**
     * Each flow gets its own coroutine in lifecycleScope. collectLatest cancels an unfinished
     * handler when a newer value arrives, so only the latest list or sync state is applied. Called
     * once from onConversationLoaded; a second call would start a second set of collectors.
     */
    private fun collectDataFromViewModel() {
        lifecycleScope.launch { chatViewModel.messagesStateFlow.collectLatest(messagesStateCollector(this@ChatFragment)) }
        lifecycleScope.launch { chatViewModel.messagesSyncDataStateFlow.collectLatest(messagesSyncDataStateCollector(this@ChatFragment)) }
        lifecycleScope.launch { chatViewModel.messageDataTransferProgressStateFlow.collectLatest(messageDataTransferProgressStateCollector(this@ChatFragment)) }
        collectEditOrReplyStates()
    }

    /**
     * Resume work runs on the main thread in lifecycleScope. With no chat loaded it stops after
     * the queue banner, input area, visibility flags and current-chat id; onConversationLoaded
     * calls it again once the chat has arrived if the fragment is already resumed.
     */
    private fun doOnResume() {
        lifecycleScope.launch {
            updateQueueLayout()
            refreshBottomView()
            AppUtils.setChatVisible(true)
            AppUtils.setChatListVisible(false)
            AppUtils.getVisibilityListener()?.onVisibilityChanged(true)
            // A closed chat is not registered as the current chat; with no chat, chatId or
            // "temp_chid" is registered instead.
            if (salesIQChat == null || salesIQChat?.status != SalesIQChat.STATUS_CLOSED) {
                AppUtils.setCurrentChat(true, if (isNotNull(salesIQChat)) salesIQChat?.chid else chatId ?: "temp_chid")
            }
            if (salesIQChat == null) {
                return@launch
            }
            loadPendingInfo()
            if (salesIQChat?.status != SalesIQChat.STATUS_CLOSED) {
                // The pending draft send and the config fetch do network work, so they run on
                // Dispatchers.IO; closed chats skip both.
                withContext(Dispatchers.IO) {
                    sendPendingDraft()
                    fetchDepartments()
                }
            }
            if (salesIQChat?.status == SalesIQChat.STATUS_OPEN) {
                startEndChatTimer(salesIQChat!!.timerStartTime, salesIQChat!!.timerEndTime)
            }
            if (salesIQChat?.status == SalesIQChat.STATUS_WAITING || salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED || salesIQChat?.status == SalesIQChat.STATUS_OPEN) {
                if (salesIQChat!!.canShowQueue()) {
                    // The queue duration is queuePosition multiplied by queueEndTime: position 3
                    // with a queueEndTime of 60 gives 180, which startQueueTimer turns into a
                    // countdown of 180000 ms.
                    startQueueTimer(salesIQChat!!.queueStartTime, LiveChatUtil.getInteger(salesIQChat!!.queuePosition * salesIQChat!!.queueEndTime))
                } else if (salesIQChat?.status != SalesIQChat.STATUS_OPEN && salesIQChat!!.waitingTimerStartTime > 0L && LiveChatUtil.getChatWaitingTime() > 0L) {
                    startChatTimer(salesIQChat!!.waitingTimerStartTime, LiveChatUtil.getChatWaitingTime())
                }
            }
            // The saved draft goes back into the input only when no reply or edit is active,
            // because those fill the input with their own text.
            if (isNotNull(salesIQChat?.draft) && (!salesIQChat?.draft.isNullOrEmpty())) {
                if (chatViewModel.replyMessageUId.value.isNullOrEmpty() && chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty()) {
                    setInputText(chatViewHolder.messageEditText, salesIQChat?.draft)
                }
            }
            refreshUi()
        }
    }

    /**
     * Any message posted here refreshes the input area on the main looper; shouldDisableInput
     * posts message 0 with a delay to look again at a pending bot action once it is old enough.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }
    /**
     * Read by the scroll listener the first time the list is at the newest message, then cleared.
     */
    private var isCameraOpen = false
    /**
     * Uri of the voice note file written by startVoiceRecording and read when the touch ends.
     */
    private var fileUri: Uri? = null
    /**
     * True from startVoiceRecording until stopVoiceRecording; the release handling reads it before
     * stopping to know whether anything was recorded.
     */
    private var isRecording = false
    /**
     * Wall-clock start of the recording; TimerHandler shows the time elapsed since it.
     */
    private var recordingStartTime: Long = 0
    private var lastVisiblePosition = 0
    /**
     * Gate of the TimerHandler loop; stopTimer clears it so the next tick does not reschedule.
     */
    private var isRecordingTimerRunning = false
    private var recordingTimerHandler: TimerHandler? = null
    /**
     * Department id from the "department_id" argument, given to chats created on this screen.
     */
    private var departmentId: String? = null
    private val defaultPadding = 0
    /**
     * Registered when the fragment is constructed, as registerForActivityResult requires before
     * the fragment starts. It serves the multi-select picker of uploadFiles, and its result goes
     * to onFilePickResult.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onFilePickResult(it) }
    /**
     * The same flow as chatViewModel.currentEditMessage; lazy because chatViewModel is only
     * assigned in onCreateView.
     */
    private val editFlow by lazy { chatViewModel.currentEditMessage }
    /**
     * Shared by the single-file picker and the camera. onFilePickerResult tells them apart only by
     * whether the result carries a data Uri.
     */
    private val filePickerResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onFilePickerResult(it) }

    /**
     * Result of openFilePicker or takePicture. A cancelled result does nothing; a successful one
     * opens the file off the main thread and hands it to the share preview.
     */
    private fun onFilePickerResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch(Dispatchers.IO) {
                // This runs on IO because the stream, MIME type and size all come from the content
                // resolver. A missing URI or an unopenable stream ends silently. The file name is
                // the URI's last path segment and may be null. The camera (takePicture) gives no URI:
                // its photo is at the pending file URI.
                val uri = result.data?.data ?: ChatPrefs.pendingFileUri ?: return@launch
                val inputStream = openInputStream(uri) ?: return@launch
                val mimeType = context?.contentResolver?.getType(uri)
                // getFileSize returns -1 when no size can be read; -1 passes the limit check
                // below, so such a file still reaches the preview.
                val size = getFileSize(uri)
                // Over the 50 MB limit nothing is shared: the visitor is told and may pick another file.
                if (size > 50000000L) return@launch withContext(Dispatchers.Main) { showFileSizeLimitDialog(false) { dialog, _ -> dialog.dismiss(); openFilePicker() } }
                // The preview copies the stream into the cache only for image and video types; for
                // any other type the stream is passed on to shareFile when the visitor taps send.
                showShareConfirmation(uri.lastPathSegment, mimeType, inputStream, size)
            }
        }
    }

    /**
     * Handler of the scroll-to-bottom button. When position 0 is already fully visible the button
     * just hides; otherwise the list goes back to the last reply-jump origin, or to the newest
     * message when none is stored.
     */
    fun onScrollButtonClick(view: View) {
        if (layoutManager != null && layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
            ViewVisibilityUtil.hide(view)
        } else {
            // A running fling would keep moving the list while the programmatic scroll starts, so
            // it is stopped first.
            chatViewHolder.chatRecyclerView.stopScroll()
            val helper = messageScrollDataHelper.popLast()
            if (helper != null) {
                scrollToMessage(helper.message, previousItemCount = helper.position)
            } else {
                scrollToPosition(chatViewHolder.chatRecyclerView, message = null, callback = null)
            }
        }
    }

    private fun getActivityRootView(): View? {
        return activity?.window?.decorView?.rootView
    }

    /**
     * Result of the microphone permission request. On refusal, a state where a rationale may be
     * shown gives a toast; otherwise the settings dialog opens with request code 305.
     */
    fun onRecordAudioPermissionResult(granted: Boolean) {
        if (!granted) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                MobilistenUtil.showToast(R.string.mobilisten_permission_microphone_denied, Toast.LENGTH_SHORT)
            } else {
                PermissionUtil.showPermissionSettingsDialog(
                    activity,
                    305,
                    resources.getString(R.string.livechat_permission_microphone)
                )
            }
        }
    }

    /**
     * Options are told apart by their icon rather than their position, because the screenshot
     * option may be missing and shift the positions. The options dialog is dismissed after any
     * choice.
     */
    fun onAttachmentOptionClick(dialogAdapter: AttachmentOptionsAdapter, position: Int) {
        val option = dialogAdapter.getOption(position)
        if (option.icon == R.drawable.salesiq_vector_screenshot) {
            // A second screenshot request while one is active only reports that a capture is in
            // progress.
            if (ScreenshotState.isActive) {
                ScreenshotHelper.onScreenshotInProgress()
            } else {
                ScreenshotState.isActive = true
                // The chat id is handed to MessagesUtil before the capture; the capture itself and
                // the CHATVIEW_CLOSE event happen only while the activity is alive.
                MessagesUtil.setScreenshotChatId(salesIQChat?.chid)
                if (CommonUtil.isActivityAlive(activity)) {
                    ScreenshotHelper.startScreenshot(requireActivity())
                    LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", salesIQChat)
                }
            }
        } else if (option.icon == R.drawable.salesiq_vector_camera) {
            openCamera()
        } else if (option.icon == R.drawable.ic_salesiq_file_filled) {
            openFilePicker()
        }
        dialog?.dismiss()
    }

    /**
     * Accept button of the consent dialog that onClick shows for a multi-department form flow: the
     * pending view goes, and the text follows the sendEnteredText path.
     */
    fun onEnterMessageConfirmed(text: String, dialogInterface: DialogInterface, i: Int) {
        ViewVisibilityUtil.hide(pendingView)
        clearPendingState()
        sendEnteredText(text)
    }

    /**
     * Row click in the department dialog built by initChat. The isExistingChat argument receives
     * initChat's gdprConsent flag, so the chat is written to storage here when consent is not
     * required, or when a proactive chat is promoted to triggered.
     */
    fun onDepartmentItemClick(
        deptListView: ListView,
        isExistingChat: Boolean,
        respondedMessage: Message.RespondedMessage?,
        departmentDialog: AlertDialog?,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The adapter holds Department items; the cast fails for any other item type.
        val department = deptListView.getItemAtPosition(position) as Department
        salesIQChat?.setDeptid(department.id)
        salesIQChat?.setDepartmentName(department.name)
        // A restarted chat is synced again; a missed chat is reopened first
        if (!isExistingChat || salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE) {
            if (salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE) {
                salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
            }
            CursorUtility.syncConversation(salesIQChat)
        }
        val currentChat = salesIQChat
        // startChat goes through sendQuestionWithConsent, which asks for consent or sends the
        // chat's stored question to the chosen department.
        startChat(
            currentChat,
            currentChat?.question,
            LiveChatUtil.getChatConsentConfig(),
            department.isAvailable,
            respondedMessage
        )
        departmentDialog?.dismiss()
    }

    fun onMobilistenLinkClick(view: View) {
        LiveChatUtil.openUrl("https://sdk-vendor.example/")
    }

    /**
     * The adapter gets the list's current width before a full rebind, so message bubbles are laid
     * out for that width.
     */
    fun refreshMessageViews() {
        MessagesAdapter.setRecyclerViewWidth(chatViewHolder.chatRecyclerView.measuredWidth)
        this.messagesAdapter?.notifyDataSetChanged()
    }

    /**
     * Dismissal or cancel of the department dialog. The question returns to the input unless a
     * suggestions view is pending. A chat that is neither proactive nor triggered is deleted from
     * storage and dropped; a proactive or triggered chat only loses its question.
     */
    fun onDepartmentDialogDismissed(dialogInterface: DialogInterface) {
        if (this.pendingView == null) {
            val view = this.chatViewHolder.messageEditText
            setInputText(view, this.salesIQChat?.question)
        }
        val currentChat = this.salesIQChat
        if ((currentChat == null || currentChat.status != SalesIQChat.STATUS_PROACTIVE) && (currentChat == null || currentChat.status != SalesIQChat.STATUS_TRIGGERED)) {
            // Called with false, so the send button ends up enabled.
            updateSendButton(false)
            val contentResolver = activity?.contentResolver
            if (contentResolver != null) {
                val uri = ZohoLDContract.Conversations.CONTENT_URI
                val chatId = this.salesIQChat?.chid
                CursorUtility.delete(contentResolver, uri, "CHATID=?", arrayOf(chatId))
            }
            this.salesIQChat = null
        } else {
            // Not null here, since this branch needs a status of proactive or triggered.
            currentChat!!.question = ""
        }
    }

    fun onResultDialogDismissed(dialogInterface: DialogInterface) {
        // Routed through onActivityResult with code 302; handleActivityResult acts only on 301, so
        // no picture is taken.
        onActivityResult(302, Activity.RESULT_CANCELED, null)
    }

    fun onPoweredByClick(view: View) {
        LiveChatUtil.openUrl("https://sdk-vendor.example/")
    }

    fun onFocusChanged(view: View, hasFocus: Boolean) {
        // Gaining focus while the newest message shows installs the insets listener, so the list
        // stays above the keyboard.
        if (hasFocus && layoutManager != null) {
            scrollToBottomIfNeeded()
        }
    }

    fun onLayoutClick(view: View) {
        if (layoutManager != null) {
            scrollToBottomIfNeeded()
        }
    }

    /**
     * Closes the reply or edit panel. For an edit, the text typed before the edit began, which
     * showMessageAction saved in originalMessageContent, goes back into the input.
     * resetMessageActionState then clears both the reply id and the edited message.
     */
    fun onCloseMessageActionClick(holder: ChatViewHolder, view: View) {
        holder.messageInputLayout.elevation = 0.0f
        hideMessageActionView()
        // Elevation 0 marks the panel as closed for the first-frame check in
        // onMessageActionLayoutHeightUpdate.
        setMessageActionElevation(0.0f)
        holder.inputActionsLayout.visibility = View.VISIBLE
        if (chatViewModel.currentEditMessage.value != null) {
            val editText = chatViewHolder.messageEditText
            editText.setText(chatViewModel.originalMessageContent.value.toString())
            editText.setSelection(editText.length())
        }
        chatViewModel.resetMessageActionState()
    }

    /**
     * Decline button of the consent dialog: the text returns to the input unless a suggestions
     * view is pending.
     */
    fun onRestoreDraft(text: String, dialogInterface: DialogInterface, i: Int) {
        if (pendingView == null) {
            val editText = chatViewHolder.messageEditText
            setInputText(editText, text)
        }
        dialogInterface.dismiss()
    }

    /**
     * Accept button of the consent dialog opened by onDepartmentChangeSelected.
     */
    fun onDepartmentConfirmed(department: Department, dialog: DialogInterface, i: Int) {
        ViewVisibilityUtil.hide(pendingView)
        clearPendingState()
        changeDepartment(department)
    }

    /**
     * One frame of a panel height animation. Reaching height 0 runs the collapse handling. On the
     * first frame whose measured height differs from the start height, the elevation is still 0,
     * so it is raised to 0.1 and the input actions are hidden; the raised elevation keeps this
     * from running a second time.
     */
    fun onMessageActionLayoutHeightUpdate(
        layout: ConstraintLayout,
        targetHeight: Int,
        startHeight: Int,
        holder: ChatViewHolder,
        animator: ValueAnimator
    ) {
        val height = animator.animatedValue as Int
        val layoutParams = layout.layoutParams
        layoutParams.height = height
        layout.layoutParams = layoutParams
        if (targetHeight == 0) {
            onMessageActionLayoutCollapsed()
        }
        if (getMessageActionElevation() == 0.0f && startHeight != layout.measuredHeight) {
            setMessageActionElevation(0.1f)
            ViewVisibilityUtil.hide(holder.inputActionsLayout)
        }
    }

    fun onDraftDismissed(text: String, dialogInterface: DialogInterface) {
        if (pendingView == null) {
            val editText = chatViewHolder.messageEditText
            setInputText(editText, text)
        }
    }

    fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Done action or the enter key hides the keyboard
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (manager != null) {
                manager.hideSoftInputFromWindow(chatViewHolder.messageEditText.windowToken, 0)
            }
        }
        return false
    }
    // Whether the message input may be used in the current chat state.
    val isInputAllowed: Boolean
        get() {
            // Chat disabled in the SDK config, or an edit in progress, blocks input before any
            // chat state is read.
            var isAllowed = SDKConfig.isChatEnabled()
                    && chatViewModel.currentEditMessage.value == null
            if (isAllowed) {
                // In the widget flow the chat status is not checked at all.
                isAllowed = if (!SessionUtil.isWidgetFlow()) isNotNull(salesIQChat) && salesIQChat?.status !in listOf(
                    SalesIQChat.STATUS_FORM,
                    SalesIQChat.STATUS_PROACTIVE,
                    SalesIQChat.STATUS_MISSED,
                    SalesIQChat.STATUS_CLOSED
                ) else true
                if (isAllowed) {
                    isAllowed = !shouldDisableInput()
                    if (isAllowed) {
                        // A form running for a chat with no visitor id yet keeps input off;
                        // otherwise a chat still on the "temp_chid" placeholder does.
                        if (isNullOrEmpty(salesIQChat?.visitorid) && LiveChatUtil.isFormContextStarted()) {
                            isAllowed = false
                        } else if (isNotNull(salesIQChat)) {
                            if ("temp_chid".equals(salesIQChat?.chid, true)) {
                                isAllowed = false
                            }
                        }
                        if (isNotNull(salesIQChat)) {
                            // The first list item is the newest message, because the list is
                            // reversed.
                            val value = chatViewModel.messagesStateFlow.value
                            val first = value?.firstOrNull()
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

        // No chat yet: any non-blank text counts once an anonymous visitor id exists.
        val isEdited = if (!isNotNull(salesIQChat)) {
            if (isNotNull(getVisitorAnonId())) {
                chatViewHolder.messageEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
            } else {
                false
            }
        } else {
            var hasText = chatViewHolder.messageEditText.text.toString().trim().isNotEmpty()
            if (hasText) {
                hasText = !shouldDisableInput()
            }
            // Blank text or disabled input: a waiting chat still counts non-blank text.
            if (!hasText) {
                if (salesIQChat?.status == SalesIQChat.STATUS_WAITING) {
                    hasText = if (isNotNull(getVisitorAnonId())) {
                        chatViewHolder.messageEditText.text.toString().trim { it <= ' ' }.isNotEmpty()
                    } else {
                        false
                    }
                }
                hasText
            } else {
                val first = chatViewModel.messagesStateFlow.value?.firstOrNull()
                // This check applies when the first message is a typing indicator, or when it
                // comes from the getVisitorAnonId() sender during form context with a status other
                // than 2.
                if (first != null && ((LiveChatUtil.isFormContextStarted()
                            && salesIQChat?.status != SalesIQChat.STATUS_OPEN
                            && isNotNull(getVisitorAnonId())
                            && getVisitorAnonId().equals(first.sender, true))
                            || first.isTyping == true)
                ) {
                    // In that case sending is allowed only when the newest message is the
                    // visitor's own, an active session exists and the message is over 30000 ms
                    // old: a message sent at t counts at t+31000 but not at t+20000.
                    isNotNull(getVisitorAnonId())
                            && getVisitorAnonId().equals(first.sender, true)
                            && isNotNull(SessionUtil.getActiveSession())
                            && first.clientTime + 30000 < TimeUtils.getCurrentTimeMillis()
                } else {
                    true
                }
            }
        }

        return if (isEdited) {
            // Text equal to either the content or the comment of the edited message means nothing
            // was changed.
            !(chatViewModel.currentEditMessage.value?.content == chatViewHolder.messageEditText.text.toString()
                    || chatViewModel.currentEditMessage.value?.comment == chatViewHolder.messageEditText.text.toString())
        } else {
            false
        }
    }

    fun checkInputAllowed(): Boolean {
        return isInputAllowed
    }

    override fun onQuestionAnswered(
        chatId: String, message: String?, questionId: String
    ) {
        // The reopen question (stored as the chat's newest question) starts the chat again on the server.
        salesIQChat?.let { startConversation(it) }
    }

    fun showFormAlert() {
        MobilistenAlertDialog.showDialog(context,
            message = getString(
                R.string.livechat_messages_form_alert_message
            ), positiveButtonText = getString(R.string.livechat_common_ok),
            positiveButtonClickListener = { dialog, which ->
                onFormAlertConfirmed(dialog, which)
            })
    }

    /**
     * Creates a waiting chat around the visitor's first question and stores it. When a form is
     * running, or only department suggestions remain with a single department or none set, the
     * first department is assigned and the question is sent at once; otherwise the question is
     * stored as sent and the form's questions follow.
     */
    fun sendQuestion(question: String?, duration: Int?) {
        // A conversation id generated here is kept in the field, so a repeated call reuses it.
        val conversationId = this.conversationId ?: UUID.randomUUID().toString()
        val chatId = this.chatId ?: "temp_chid"
        this.conversationId = conversationId

        chatViewModel.setAndRefreshCurrentConversationData(conversationId, chatId)

        val newChat = SalesIQChat(conversationId, chatId, null, TimeUtils.getCurrentTimeMillis(), SalesIQChat.STATUS_WAITING)
        newChat.deptid = departmentId
        newChat.departmentName = departmentName
        newChat.isTopSyncCompleted = true
        newChat.question = question
        val currentForm = ChatSessionState.getCurrentForm()
        val pendingForm = ChatSessionState.getPendingForm()
        val attenderName = when {
            // The form's sender name is its non-blank name, else the default introduction name.
            isNotNull(currentForm) -> currentForm.name()?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: getString(R.string.livechat_messages_prechatform_introduction_name)
            isNotNull(pendingForm) -> pendingForm.name()?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: getString(R.string.livechat_messages_prechatform_introduction_name)
            else -> null
        }
        newChat.lastmsgtime = TimeUtils.getCurrentTimeMillis()
        CursorUtility.syncConversation(newChat)
        salesIQChat = newChat
        val message = Message.createQuestion(
            newChat.convID, newChat.visitorid, newChat.chid,
            Message.Type.Question, Message.Status.Sending, newChat.time, "",
            question, newChat.time, newChat.time, LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(), duration
        )
        if (ChatSessionState.isFormStarted() || (LiveChatUtil.hasOnlyDepartmentsSuggestions(ChatSessionState.getDepartmentSuggestions()) && (LiveChatUtil.hasOnlySingleDepartment(newChat.convID, currentForm) || LiveChatUtil.hasOnlySingleDepartment(newChat.convID, pendingForm) || isNullOrEmpty(newChat.deptid)))) {
            chatViewModel.addMessageAsync(message, getFirstVisiblePosition() == 0)
            ChatSessionState.setFormStarted(false)
            // Takes the first department DepartmentUtils returns for this conversation.
            val department = DepartmentUtils.getDepartments(false, null, newChat.convID)[0]
            newChat.deptid = department.id
            newChat.departmentName = department.name
            if (ChatSessionState.isFormStarted()) {
                newChat.attenderName = attenderName
            }
            newChat.lastmsgtime = TimeUtils.getCurrentTimeMillis()
            CursorUtility.syncConversation(newChat)
            // The chat is read back after the department was written, so later calls see the
            // stored record.
            salesIQChat = LiveChatUtil.getChat(chatId)
            // The question is taken from the view model for this chat id rather than from the
            // local message built above.
            sendMessage(newChat, chatViewModel.getQuestionBlocking(newChat.chid), false)
            return
        }
        // Stored as Sent because nothing goes to the server here; sendFormMessages continues with
        // the form's questions.
        chatViewModel.addMessageBlocking(message.copy(status = Message.Status.Sent))
        sendFormMessages(false)
    }

    fun isPendingAgentChat(): Boolean {
        // Attachments are offered to a human attender only: file sharing on, attender not a bot,
        // chat open. updateAttachButtonState sizes the attach button from this.
        return isFileSharingAllowed() && (salesIQChat?.isBotAttender != true) && (salesIQChat?.status == SalesIQChat.STATUS_OPEN)
    }

    /**
     * Maximum-count error of the bot upload card; the positive listener the caller passes usually
     * re-opens the picker through retryMessage.
     */
    fun showFileLimitDialog(fileLimit: Int, positiveButtonListener: DialogInterface.OnClickListener?) {
        MobilistenAlertDialog.showDialog(
            context = context,
            message = String.format(getString(R.string.mobilisten_maximum_file_selection_limit_error), fileLimit),
            positiveButtonText = getString(R.string.mobilisten_file_upload_dialog_error_select_text),
            positiveButtonClickListener = positiveButtonListener,
            negativeButtonText = getString(R.string.mobilisten_file_upload_dialog_error_cancel_text)
        )
    }

    /**
     * One bottom sheet instance is reused: it gets the chat and message, then opens with each
     * action enabled only when the view model allows it. The input loses focus before the sheet
     * opens.
     */
    fun showMessageActions(message: Message) {
        chatViewHolder.messageEditText.clearFocus()
        messageActionsBottomSheet.chat = salesIQChat
        messageActionsBottomSheet.message = message
        messageActionsBottomSheet.show(
            parentFragmentManager,
            "message_actions",
            enableEditAction = chatViewModel.isActionEnabled(MessageAction.Edit),
            enableDeleteAction = chatViewModel.isActionEnabled(MessageAction.Delete),
            enableReplyAction = chatViewModel.isActionEnabled(MessageAction.Reply)
        )
    }

    /**
     * Adds the current form question as a message from the form's sender. With no current form it
     * adds a greeting and an inline form, then recurses for the pending form's first question.
     * Times are offsets from currentMillis: with 1000, the greeting is 1001, the inline form 1002
     * and the first question 1003.
     */
    fun sendFormMessages(extractQna: Boolean, currentMillis: Long = TimeUtils.getCurrentTimeMillis()) {
        // The input is cleared before the question appears.
        chatViewHolder.messageEditText.setText("")
        val form = ChatSessionState.getCurrentForm()
        val formMeta = form?.meta()?.let {
            MessagesUtil.createMeta(
                salesIQChat?.convID,
                it
            )
        }
        // The same meta with hideInput set, so the input stays hidden while the question is shown.
        val hiddenInputMeta = formMeta?.copy(hideInput = true)
        // Needs a chat: the !! calls throw when salesIQChat is null, so callers create or load a
        // chat first.
        val controlMessage = Message.createText(
            salesIQChat!!.convID, salesIQChat?.visitorid,
            salesIQChat!!.chid, Message.Type.Text, Message.Status.Sent,
            currentMillis + 1, "",
            form?.text(), currentMillis + 1, currentMillis + 1,
            null, null, hiddenInputMeta, form?.id()
        )
        if (isNotNull(form)) {
            var attName: String? = null
            var isBotAttender = false
            var attId: String? = null
            // The existing chat's attender details are reused only when extractQna is true;
            // otherwise the form's sender is used.
            if (extractQna && isNotNull(salesIQChat)) {
                attName = salesIQChat?.attenderName
                isBotAttender = salesIQChat!!.isBotAttender
                attId = salesIQChat?.attenderid
            }
            // Blank attender details fall back to the form's sender
            attId = attId?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: "form_sender"
            attName = attName?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: form.name()
            attName = attName?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }
                ?: getString(R.string.livechat_messages_prechatform_introduction_name)

            // Calling this starts the form context unless the chat is already in STATUS_FORM.
            if (salesIQChat?.status != SalesIQChat.STATUS_FORM) {
                LiveChatUtil.setFormContextStarted()
            }
            val message = controlMessage.copy(
                senderId = attId,
                sender = IdUtils.toId(
                    attName
                ),
                displayName = attName,
                isBotReply = isBotAttender
            )
            // A card question gets the full form meta; a suggestions question is stored as text
            // with its own time and a hidden input. A form with neither a card nor suggestions
            // adds no message.
            if (isNotNull(form.meta()) && isNotNull(form.meta().card())) {
                chatViewModel.addMessageAsync(message.copy(meta = formMeta), getFirstVisiblePosition() == 0)
            } else if (isNotNull(form.meta()) && isNotNull(form.meta().suggestions())) {
                val textMessage = message.copy(
                    messageType = Message.Type.Text,
                    id = (currentMillis + 1).toString(),
                    uniqueID = (currentMillis + 1).toString(),
                    time = currentMillis + 1,
                    serverTime = currentMillis + 1,
                    meta = hiddenInputMeta
                )
                chatViewModel.addMessageAsync(textMessage, getFirstVisiblePosition() == 0)
            }

            chatViewModel.loadDraftIntoConversation()
        } else {
            // In this branch form is null, so the continuation below receives no control message
            // and insertMessage false.
            if (LiveChatUtil.hasOnlyDepartmentsSuggestions(ChatSessionState.getPendingForm())) {
                val pendingForm = ChatSessionState.getPendingForm()
                if (LiveChatUtil.hasOnlySingleDepartment(pendingForm, extractQna, salesIQChat?.convID)) {
                    startNewConversationAfterForm(salesIQChat, if (form != null) controlMessage else null, form != null)
                    return
                }
            }

            // The same sender rules as the branch above, except that the name comes from the
            // pending form.
            val pendingForm = ChatSessionState.getPendingForm()
            LiveChatUtil.setFormContextStarted()
            var attName: String? = null
            var isBotAttender = false
            var attId: String? = null
            if (extractQna && isNotNull(salesIQChat)) {
                attName = salesIQChat?.attenderName
                isBotAttender = salesIQChat!!.isBotAttender
                attId = salesIQChat?.attenderid
            }
            attId = attId?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: "form_sender"
            if (attName == null || attName.trim { it <= ' ' }.isEmpty()) {
                if (isNotNull(pendingForm)) {
                    attName = pendingForm.name()
                }
            }
            attName = attName?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() }
                ?: getString(R.string.livechat_messages_prechatform_introduction_name)

            // Meta that hides the input while the greeting and inline form are shown.
            val hideInputJson = JsonObject()
            hideInputJson.addProperty("hide_input", true)
            val greetingMeta = GsonHelper.fromJson(gson, hideInputJson, Message.Meta::class.java)
            // The default greeting is used unless the pending form has a non-blank title
            val greetingResId: Int? = if (isNotNull(pendingForm) && isNotNull(pendingForm.title)) {
                if (pendingForm.title.trim().isEmpty()) {
                    R.string.livechat_messages_prechatform_introduction_greeting_message
                } else {
                    null
                }
            } else {
                R.string.livechat_messages_prechatform_introduction_greeting_message
            }
            // A resource id is resolved to its text; with none, the pending form's title is used.
            val greetingText = greetingResId?.let { getString(it) } ?: pendingForm?.title
            val introductionMessage = controlMessage.copy(
                status = Message.Status.Sent,
                contentResourceId = greetingResId,
                content = greetingText,
                senderId = attId,
                sender = IdUtils.toId(
                    attName
                ),
                displayName = attName,
                isBotReply = isBotAttender
            )
            val messages = ArrayList<Message>()
            messages.add(introductionMessage)
            // The inline form takes currentMillis + 2, one millisecond after the greeting, and the
            // next question starts from this time.
            val formTime = currentMillis + 2
            // Inline pre-chat form shown right after the greeting
            messages.add(
                introductionMessage.copy(
                    messageType = Message.Type.InlineForm,
                    id = formTime.toString(),
                    uniqueID = formTime.toString(),
                    contentResourceId = R.string.livechat_messages_prechatform_inline_message,
                    content = getString(R.string.livechat_messages_prechatform_inline_message),
                    time = formTime,
                    serverTime = formTime,
                    meta = greetingMeta,
                    sortTime = formTime
                )
            )
            chatViewModel.syncMessagesAsync(messages, 1L)
            // The first question follows the greeting and the inline form.
            ChatSessionState.getCurrentForm()?.let { sendFormMessages(extractQna, formTime) }
        }

    }

    /**
     * Hand-off bar text and acknowledgement, taken from the newest bot message in
     * updateHandOffOptions; onHandOffClicked sends handOffText.
     */
    private var handOffText: String? = null
    private var handOffAcknowledgement: String? = null
    /**
     * Bot-trigger timeout job from waitForTriggerIfNeeded; cancelled in onDestroyView and when the
     * trigger API call fails.
     */
    private var coroutineJob: Job? = null
    /**
     * Raw x of the touch that started a recording; slide distances are measured from it.
     */
    private var recordTouchStartX: Int = 0
    private var attachmentPicker: ActivityResultLauncher<Intent>? = null
    /**
     * Activity-scoped view model assigned in onCreateView; lateinit, so any use before then
     * throws.
     */
    private lateinit var chatViewModel: ChatViewModel

    /**
     * Operator request for the SDK logs. Only an open chat shares them: the logs are read on IO
     * and shareLogs runs on the main dispatcher.
     */
    override fun onRequestLog() {
        runCatching {
            lifecycleScope.launch(Dispatchers.IO) {
                if (isNotNullOrEmpty(salesIQChat)) {
                    if (salesIQChat?.status == SalesIQChat.STATUS_OPEN) {
                        val logs = LogsUtil.getLogs()
                        withContext(Dispatchers.Main.immediate) {
                            shareLogs(logs)
                        }
                    }
                }
            }
        }.exceptionOrNull()?.let {
            LiveChatUtil.log(it)
        }
    }

    /**
     * f is a percentage: 50 gives a vertical weight of 0.5. At 0 the height is also set to 0 and a
     * layout requested, so the view collapses fully.
     */
    private fun setChatViewWeight(f: Float) {
        chatViewHolder.chatLayout.apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.verticalWeight = f / 100
            layoutParams = params
        }
        if (f == 0f) {
            chatViewHolder.chatLayout.layoutParams.height = 0
            chatViewHolder.chatLayout.requestLayout()
        }
    }

    /**
     * Text typed into a proactive chat that waits on its form (STATUS_FORM). The first text
     * becomes the chat's question, and its time is saved for ProactiveQuestionTask.
     */
    private fun handleProactiveReplyMessage(
        content: String?,
        id: Int?,
    ) {
        // Returns before anything is stored or cleared while a form is already in progress.
        // The proactive chat's own form goes on below, where the text answers it.
        if (LiveChatUtil.isFormContextStarted() && LiveChatUtil.isFormEnabled() && !LiveChatUtil.isProActiveFormContextStarted()) {
            showFormAlert()
            return
        }
        val currTime = TimeUtils.getCurrentTimeMillis()
        // No question yet means this text is the question.
        val isQuestion = salesIQChat?.question.isNullOrEmpty()
        if (isQuestion) {
            val preferences = AppUtils.getSharedPreferences()
            preferences?.edit()?.apply {
                // Read back by sendProactiveQuestion as the question's time.
                putString(PREF_PROACTIVE_QUESTION_TIME, currTime.toString())
                apply()
            }
            salesIQChat?.question = content
        }
        // Built as a Question when it is the first text, as Text otherwise.
        val message = MessagesUtil.createMessage(salesIQChat, content, currTime, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName(), "", if (isQuestion) Message.Type.Question else Message.Type.Text, Message.Status.Sent, id)
        if (LiveChatUtil.isFormEnabled() &&
            !(isNotNullOrEmpty(salesIQChat) && isNotNullOrEmpty(salesIQChat?.deptid) && LiveChatUtil.hasOnlyDepartmentsSuggestions(FormStateUtils.getChatSuggestions())) &&
            !LiveChatUtil.hasOnlyDepartmentsSuggestions(FormStateUtils.getFormSuggestions())
        ) {
            // The form is enabled and more than department suggestions are left to answer
            salesIQChat?.draft = ""
            // Skipping the form moves the chat straight to waiting; otherwise it stays in
            // STATUS_FORM.
            salesIQChat?.status = if (FormStateUtils.shouldSkipForm()) SalesIQChat.STATUS_WAITING else SalesIQChat.STATUS_FORM
            CursorUtility.syncConversation(salesIQChat)
            if (FormStateUtils.shouldSkipForm()) {
                chatViewHolder.messageEditText.setText("")
                message?.let { chatViewModel.addMessageBlocking(it) }
                FormStateUtils.setSkipForm(false)
                // With the form skipped, the first department returned is assigned before the
                // question goes out.
                val department = DepartmentUtils.getDepartments(false, null, salesIQChat?.convID)[0]
                salesIQChat?.deptid = department.id
                salesIQChat?.departmentName = department.name
                CursorUtility.syncConversation(salesIQChat)
                sendProactiveQuestion(salesIQChat)
            } else {
                // A proactive form is already running: the text is validated as its answer, and
                // the input is cleared only when validation passes.
                if (LiveChatUtil.isProActiveFormContextStarted() && isNotNullOrEmpty(content)) {
                    validateAndSendMessage(content, true) { error ->
                        if (error == null) {
                            chatViewHolder.messageEditText.setText("")
                        }
                    }
                } else {
                    chatViewHolder.messageEditText.setText("")
                    val proActiveMessage =
                        message?.copy(status = Message.Status.Sent)
                    proActiveMessage?.let { chatViewModel.addMessageBlocking(it) }
                    // The first reply starts the proactive form context, and then its first
                    // question is added.
                    LiveChatUtil.setProActiveFormContextStarted()
                    sendFormMessages(false)
                }
            }
        } else {
            chatViewHolder.messageEditText.setText("")
            salesIQChat?.draft = ""
            // Still 7 while consent is asked, so that after a decline the next Send asks again.
            if (!LiveChatUtil.requireChatGDPRConsent()) salesIQChat?.status = SalesIQChat.STATUS_WAITING
            message?.let { chatViewModel.addMessageBlocking(it) }
            showChatConsent(
                salesIQChat,
                LiveChatUtil.getChatConsentConfig(),
            )
        }
    }

    /**
     * Multi-select picker for the bot file-upload card; its result goes to onFilePickResult.
     */
    override fun uploadFiles() {
        activityResultLauncher.launch(
            Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        )
    }

    /**
     * Single-file picker whose result goes to onFilePickerResult.
     */
    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        filePickerResultLauncher.launch(intent)
    }

    /**
     * The count shown is whatever the caller passes; onFilePickResult passes the card's minimum
     * limit here.
     */
    private fun showFileSelectionLimitError(
        maxFileLimit: Int,
        listener: DialogInterface.OnClickListener?,
    ) {
        MobilistenAlertDialog.showDialog(
            context,
            message = String.format(
                getString(R.string.mobilisten_minimum_file_selection_limit_error),
                maxFileLimit,
            ),
            positiveButtonText = getString(R.string.mobilisten_file_upload_dialog_error_select_text),
            positiveButtonClickListener = listener,
            negativeButtonText = getString(R.string.mobilisten_file_upload_dialog_error_cancel_text),
        )
    }

    /**
     * Before jumping to the replied-to message, the current spot is saved so the scroll button can
     * come back to it. When the replying message has no laid-out view, its bottom counts as 0.
     */
    override fun onReply(message: Message) {
        message.replyTo?.uniqueID?.let {
            var messageViewBottom = 0
            val bottomSheetViewHeight = chatViewHolder.footerView.height - chatViewHolder.footerView.paddingBottom
            layoutManager?.findViewByPosition(chatViewModel.getMessagePositionUID(message.uniqueID))?.let { messageView ->
                messageViewBottom = messageView.bottom
            }
            messageScrollDataHelper.addScrollData(MessageWithPosition(message, bottomSheetViewHeight - messageViewBottom))
            scrollToMessage(message.replyTo)
        } ?: LiveChatUtil.log("Replied message UID must be non-null")
    }

    /**
     * Builds the question message, then either asks for consent or stores it and sends it. Nothing
     * happens when the salesIQChat field is null, because the message is built from the field, not
     * from the chat argument.
     */
    private fun sendQuestionWithConsent(chat: SalesIQChat?, text: String, consentConfig: Int, isDepartmentAvailable: Boolean, replyMessage: Message.RespondedMessage?) {
        val sharedPreferences = AppUtils.getSharedPreferences()
        val isUserConsent = sharedPreferences?.getBoolean("chat_gdpr_consent", false)
        var question: Message? = null
        val curTime = TimeUtils.getCurrentTimeMillis()
        // The field is read into a local so it cannot change while the message and dialog are
        // built.
        val salesIQChat = this.salesIQChat
        if (salesIQChat != null) {
            question = Message.createMessage(
                salesIQChat.convID,
                salesIQChat.visitorid,
                salesIQChat.chid,
                Message.Type.Question,
                Message.Status.Sending,
                curTime,
                "",
                text,
                curTime,
                curTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                replyMessage,
            )
            // The dialog appears only for consent config 1 when the stored consent is explicitly
            // false. If preferences are unavailable, isUserConsent is null and the question is
            // sent without asking.
            if (consentConfig == 1 && isUserConsent == false) {
                var chatConsentDisplayContent = SpannableString(LiveChatUtil.getChatConsentContent())
                if (chatConsentDisplayContent.isEmpty()) {
                    chatConsentDisplayContent = SpannableString(getString(R.string.livechat_gdpr_chatconsent))
                }
                val chatConsentPolicyName = getString(R.string.livechat_gdpr_learnmore)
                val chatConsentPolicyURL = LiveChatUtil.getChatConsentPolicyUrl()
                var consentDialogText: SpannableString = chatConsentDisplayContent
                if (!TextUtils.isEmpty(chatConsentPolicyURL)) {
                    // Appends a clickable, coloured link to the consent policy
                    val spannablePolicyText = SpannableString("$chatConsentDisplayContent $chatConsentPolicyName")
                    spannablePolicyText.setSpan(
                        ChatConsentClickableSpan(chatConsentPolicyURL, this),
                        (chatConsentDisplayContent.length + 1),
                        spannablePolicyText.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    spannablePolicyText.setSpan(
                        ForegroundColorSpan(ColorUtils.getAccentColor(activity)),
                        (chatConsentDisplayContent.length + 1),
                        spannablePolicyText.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE,
                    )
                    consentDialogText = spannablePolicyText
                }
                var chatConsentPositiveButtonContent = LiveChatUtil.getChatConsentPositiveButtonContent()
                var chatConsentNegativeButttonContent = LiveChatUtil.getChatConsentNegativeButttonContent()

                // Configured button texts fall back to the default accept and decline strings.
                if (chatConsentPositiveButtonContent.isNullOrEmpty()) {
                    chatConsentPositiveButtonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_accept)
                }
                if (chatConsentNegativeButttonContent.isNullOrEmpty()) {
                    chatConsentNegativeButttonContent = activity?.getString(R.string.livechat_gdpr_chatconsent_decline)
                }
                MobilistenAlertDialog.showDialog(
                    context,
                    getString(R.string.livechat_gdpr_chatconsent_title),
                    consentDialogText,
                    chatConsentPositiveButtonContent,
                    DialogInterface.OnClickListener { dialog, which ->
                        onSendQuestionConfirmed(question, salesIQChat, chat, isDepartmentAvailable, dialog, which)
                    },
                    negativeButtonText = chatConsentNegativeButttonContent,
                    negativeButtonClickListener = DialogInterface.OnClickListener { dialog, which ->
                        onEditTextRestored(text, dialog, which)
                    },
                    negativeButtonTextColor = ColorUtils.getColor(context, R.color.siq_chillie_red),
                    onCancelListener = DialogInterface.OnCancelListener { dialog ->
                        onEditTextDismissed(text, dialog)
                    },
                )
            } else {
                // No dialog: the question is stored at once and the queue banner updated before
                // the send.
                chatViewModel.addMessageBlocking(question)
                updateQueueLayout()
                if (chat != null) {
                    // When the department is unavailable and a waiting time is
                    // configured, the conversation is left as missed instead of sending the
                    // question.
                    if (!isDepartmentAvailable && LiveChatUtil.getChatWaitingTime() > 0L) {
                        leaveMissedConversation(chat.chid)
                    } else {
                        sendMessage(chat, question, false)
                    }
                }
            }
        }
    }

    /**
     * Reports the newest unread message as read. It runs in the application scope, so it can
     * finish after the fragment is gone.
     */
    private fun readMessageInServerIfPossible() {
        MobilistenCoroutine.applicationScope.launch {
            // First message from others that is unread and has a server-side UID
            val lastUnreadMessage = (chatViewModel.messagesStateFlow.value)?.firstOrNull {
                it?.sender != LiveChatUtil.getAnnonID() && it?.isRead != true &&
                    (it != null && it.isBot.not()) && isNotNullOrEmpty(it.uniqueID) && (it.uniqueID?.contains("_") == true)
            }
            // Only an open chat with a visitor id, while the chat tab is visible, reports the
            // read.
            if (isNotNullOrEmpty(lastUnreadMessage) && isNotNullOrEmpty(salesIQChat) && salesIQChat?.status == SalesIQChat.STATUS_OPEN && isNotNullOrEmpty(salesIQChat?.visitorid) && AppUtils.isChatTabVisible()) {
                chatViewModel.readMessage(salesIQChat?.visitorid!!, lastUnreadMessage!!.uniqueID)
            }
        }
    }
    private var isGlobalLayoutListening = false

    /**
     * Asks DocumentFile first; a missing file, a directory or no context gives -1, and then the
     * OpenableColumns.SIZE column is queried. The result stays -1 when both fail.
     */
    fun getFileSize(uri: Uri): Long {
        var fileSize: Long
        fileSize = if (context != null) {
            val fileInfo = context?.let {
                DocumentFile.fromSingleUri(it, uri)
            }
            if (fileInfo?.exists() == true && fileInfo.isDirectory == false) {
                fileInfo.length()
            } else {
                -1
            }
        } else {
            -1
        }
        if (fileSize == -1L) {
            val returnCursor = activity?.contentResolver?.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            // An empty cursor leaves the size at -1.
            if (returnCursor != null && returnCursor.moveToFirst()) {
                val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                fileSize = returnCursor.getLong(sizeIndex)
            }
            returnCursor?.close()
        }
        return fileSize
    }

    override fun onTimerTick(millisUntilFinished: Long) {}

    /**
     * remainingTime is in seconds: 90 becomes a countdown of 90000 ms ticking each second. A
     * negative remainder runs onTimerFinish and then still starts a countdown of Long.MAX_VALUE.
     */
    fun startQueueTimer(targetStartDateInSec: Long, durationInSec: Int) {
        val remainingTime = LiveChatUtil.getTimeRemaining(targetStartDateInSec, durationInSec)
        // Cancels whichever countdown is running, queue or end-chat, since both live in this
        // field.
        if (isNotNullOrEmpty(countDownTimer)) {
            countDownTimer!!.cancel()
        }
        if (remainingTime < 0) {
            onTimerFinish()
        }
        val timeLeftInMillis = remainingTime * 1000
        countDownTimer = ChatCountDownTimer(if (timeLeftInMillis < 0) Long.MAX_VALUE else timeLeftInMillis, 1000)
        countDownTimer!!.setListener(this)
        countDownTimer!!.start()
    }

    /**
     * Shows the queue banner when the chat can show it, with a two-digit position (3 becomes "03",
     * 12 stays "12"), and restarts its countdown. A missing start time, end time or position hides
     * it again. The options menu is rebuilt in every case.
     */
    fun updateQueueLayout() {
        if (isNotNullOrEmpty(salesIQChat) && salesIQChat!!.canShowQueueLayout()) {
            // Read before the banner changes the layout, so the posted callback can keep the list
            // on the newest message.
            val wasAtBottom = getFirstVisiblePosition() == 0
            chatViewHolder.queueLayout.visibility = View.VISIBLE
            chatViewHolder.queueLayout.post {
                onQueueLayoutPosted(wasAtBottom, this)
            }

            val formatter: NumberFormat = DecimalFormat("00")
            val position = formatter.format(LiveChatUtil.getLong(salesIQChat?.queuePosition))
            chatViewHolder.queuePositionView.text = position
            if (salesIQChat!!.queueStartTime <= 0L || salesIQChat!!.queueEndTime <= 0L || salesIQChat!!.queuePosition <= 0) {
                chatViewHolder.queueLayout.visibility = View.GONE
                if (isNotNullOrEmpty(countDownTimer)) {
                    countDownTimer!!.cancel()
                }
            } else {
                startQueueTimer(
                    salesIQChat!!.queueStartTime,
                    LiveChatUtil.getInteger(salesIQChat!!.queuePosition * salesIQChat!!.queueEndTime)
                )
            }
        } else {
            chatViewHolder.queueLayout.visibility = View.GONE
            if (isNotNullOrEmpty(countDownTimer)) {
                countDownTimer!!.cancel()
            }
            // The countdown is shared with the end-chat timer, which an open chat keeps running.
            salesIQChat?.takeIf { it.status == SalesIQChat.STATUS_OPEN }?.let { startEndChatTimer(it.timerStartTime, it.timerEndTime) }
        }
        activity?.invalidateOptionsMenu()
    }

    /**
     * Change department
     *
     * @param dept custom department
     */
    fun changeDepartment(dept: Department) {
        // Needs network and a chat; otherwise only a toast. The department name is shown as the
        // visitor's message and sent with type "department", with the message id as the task's id
        // so the result can be matched to it.
        if (AppUtils.isNetworkAvailable() && isNotNullOrEmpty(salesIQChat)) {
            if (isNotNullOrEmpty(chatViewHolder.messageEditText)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            }
            salesIQChat?.deptid = dept.id
            salesIQChat?.setDepartmentName(dept.name)
            CursorUtility.syncConversation(salesIQChat)
            val ctime = TimeUtils.getServerTime()
            val msg = Message.createMessage(
                salesIQChat!!.convID,
                salesIQChat?.visitorid,
                salesIQChat!!.chid,
                Message.Type.Text,
                Message.Status.Sending,
                ctime,
                "",
                dept.name,
                ctime,
                ctime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName()
            )
            chatViewModel.addMessageAsync(
                msg,
                getFirstVisiblePosition() == 0
            )

            MessageSendTask(
                salesIQChat,
                LiveChatUtil.getAVUID(),
                dept.name,
                msg.id
            ).run {
                setParams(Hashtable<String, String?>().apply { put("type", "department") })
                setListener(this@ChatFragment)
                start()
            }
        } else {
            Toast.makeText(
                context,
                R.string.livechat_common_nointernet,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun refreshConversations() {
        // Requests the conversation list for the chat's visitor id.
        ConversationsRequest(salesIQChat?.visitorid, true).execute()
    }
    private var isAtBottom = false

    /**
     * Set up chat input
     */
    fun setupChatInput() {
        // Brings the input back for a reopened chat. isAtBottom goes false so that
        // refreshBottomView, while the chat is still closed, does not hide the input again; the
        // next send sets it true.
        isAtBottom = false
        // A disconnected live connection is reconnected before the visitor can type.
        if (LiveChatAdapter.getConnectionStatus() != LiveChatAdapter.Status.CONNECTED) {
            WmsUtil.connect()
        }
        chatViewHolder.restrictedInputLayout.visibility = View.GONE
        onQueueEnded()
        chatViewHolder.inputContainer.visibility = View.VISIBLE
        chatViewHolder.messageInputLayout.visibility = View.VISIBLE
        chatViewHolder.messageInputLayout.alpha = 1f
        chatViewHolder.messageEditText.isEnabled = true
        chatViewHolder.messageEditText.addTextChangedListener(this)
        chatViewHolder.messageEditText.setOnEditorActionListener { view, actionId, event ->
            onMessageEditorAction(this, view, actionId, event)
        }

        chatViewHolder.messageEditText.setHint(R.string.livechat_message_input_hint)
        setInputOptionsEnabled(true)
        updateInputActions()
        chatViewHolder.messageEditText.requestFocus()
        LiveChatUtil.showKeyboard(chatViewHolder.messageEditText)
    }

    /**
     * Starts the chat on the server through the view model. A chat without a department id is not
     * started: the failure is logged and a toast shown.
     */
    fun startConversation(chat: SalesIQChat) {
        if (isNotNullOrEmpty(chat.deptid)) {
            conversationId = chat.convID
            chatViewModel.startNewConversation(
                chat.convID,
                chat.deptid!!,
                chat.status,
                chat.attenderEmail,
                chat.attenderid,
                chat.isBotAttender
            )
        } else {
            LiveChatUtil.log("Department Id is Null")
            MobilistenUtil.showToast(getString(R.string.mobilisten_general_failure_error), Toast.LENGTH_LONG)
        }
    }

    /**
     * Opens the card image full screen with the sender's formatted name, the time, the message id
     * and the image Uri; failures are logged.
     */
    override fun openBotCardImage(message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            val intent = Intent(context, ViewBotCardImageActivity::class.java)
            intent.putExtra("IMAGEDNAME", TextFormatter.getInstance().formatText(message.displayName).toString())
            intent.putExtra("IMAGETIME", message.serverTime)
            intent.putExtra("IMAGEID", message.id)
            intent.putExtra("IMAGEURI", message.meta?.displayCard?.image)
            startActivity(intent)
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
    }

    fun removeLayoutListener() {
        // The flag keeps a listener that was never added from being removed.
        if (isGlobalLayoutListening) {
            chatViewHolder.parentLayout.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            isGlobalLayoutListening = false
        }
    }
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
    }

    /**
     * Starts new conversation
     *
     * @param chat SalesIQChat
     */
    fun startNewConversationAfterForm(chat: SalesIQChat?, question: Message?, insertMessage: Boolean) {
        pendingView?.let { ViewVisibilityUtil.hide(it) }
        pendingView = null
        lifecycleScope.launch {
            chatViewHolder.messageEditText.setText("")
            // Nothing more happens without a chat.
            if (!isNotNullOrEmpty(chat)) return@launch

            if (insertMessage && isNotNullOrEmpty(question)) {
                chatViewModel.addMessage(question!!)
            }

            val department = DepartmentUtils.getDepartment(chat!!.deptid)
            // With no question given, the chat's first stored message is used.
            val message = question
                ?: chatViewModel.getFirstMessage(null, chat.chid)

            if (department?.isAvailable() == false && LiveChatUtil.getChatWaitingTime() > 0) {
                LiveChatUtil.setFormContextCompleted()
                showChatWaitingTime(this@ChatFragment, chat.chid)
            } else {
                if (isNotNullOrEmpty(message)) {
                    if (chat.deptid == null) {
                        val formDepartments = FormUtils.getDepartments()
                        if (isNotNullOrEmpty(formDepartments)) {
                            showDepartmentSelection(this@ChatFragment, chat.isTriggeredChat)
                        } else if (LiveChatUtil.isFormEnabled()) {
                            LiveChatUtil.syncFormConfiguration {
                                // After syncing, a single department continues directly, otherwise the user picks one
                                if (isNotNullOrEmpty(FormUtils.getDepartments())) {
                                    if (LiveChatUtil.hasOnlySingleDepartment(
                                            this@ChatFragment.salesIQChat?.convID,
                                            FormUtils.getDepartments()
                                        )
                                    ) {
                                        continueConversation(this@ChatFragment, chat)
                                    } else {
                                        showDepartmentSelection(this@ChatFragment, chat.isTriggeredChat)
                                    }
                                }
                            }
                        }
                    } else {
                        val lastChatMessage = chatViewModel.getLastMessage(null, chat.chid)
                        // A failed last message stops here; the chat does not continue.
                        if (lastChatMessage?.status != Message.Status.Failure) {
                            LiveChatUtil.setFormContextCompleted()
                            continueConversation(this@ChatFragment, chat)
                        }
                    }
                }
            }
        }
    }

    /**
     * Consent config 1 with a stored refusal shows the dialog; any other case sends the proactive
     * question directly.
     */
    fun showChatConsent(chat: SalesIQChat?, consentConfig: Int) {
        val prefs = AppUtils.getSharedPreferences()
        val accepted = prefs?.getBoolean(
            "chat_gdpr_consent",
            false
        )

        if (consentConfig == 1 && (accepted == false)) {
            val chatConsentSpannableString = SpannableString(getString(R.string.livechat_gdpr_chatconsent))

            var consentMessage: SpannableString
            val learnMore = getString(R.string.livechat_gdpr_learnmore)
            val chatConsentPolicyUrl = LiveChatUtil.getChatConsentPolicyUrl()
            if (!TextUtils.isEmpty(chatConsentPolicyUrl)) {
                consentMessage = SpannableString("$chatConsentSpannableString $learnMore")
                consentMessage.setSpan(
                    ChatConsentClickableSpan(chatConsentPolicyUrl!!, this@ChatFragment),
                    chatConsentSpannableString.length + 1,
                    consentMessage.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                consentMessage.setSpan(
                    ForegroundColorSpan(
                        ColorUtils.getAccentColor(activity)
                    ),
                    chatConsentSpannableString.length + 1,
                    consentMessage.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            } else {
                consentMessage = chatConsentSpannableString
            }
            MobilistenAlertDialog.showDialog(
                context,
                getString(R.string.livechat_gdpr_chatconsent_title),
                consentMessage,
                getString(R.string.livechat_gdpr_chatconsent_accept),
                { di, which ->
                    onChatConsentAccepted(this@ChatFragment, chat, di, which)
                },
                negativeButtonText = getString(R.string.livechat_gdpr_chatconsent_decline),
                negativeButtonClickListener = { di, which ->
                    onChatConsentDeclined(chat, this@ChatFragment, di, which)
                },
                negativeButtonTextColor = ColorUtils.getColor(
                    context,
                    R.color.siq_chillie_red
                )
            )
        } else {
            initiateChat(chat)
        }
    }
    /**
     * Start time of the current voice note; used in its file name and passed along as its message
     * time.
     */
    var lastTimestamp: Long? = null
    /**
     * Count of 100 ms TimerHandler ticks in the current recording.
     */
    var elapsedTicks = 0
    val lazyDelegate: LazyDelegate = LazyDelegate()
    var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Routes entered text by the chat's status. With no chat, a new one is created around the text
     * and the input area refreshed.
     */
    fun sendEnteredText(text: String?) {
        if (!isAtBottom) {
            isAtBottom = true
        }
        draftText = ""
        salesIQChat ?: run {
            sendTextToNewChat(text)
            updateQueueLayout()
            refreshBottomView()
            return
        }

        when (salesIQChat?.status) {
            // A card number in an open chat first shows a warning; OK sends it masked, cancel puts
            // it back in the input.
            SalesIQChat.STATUS_OPEN -> if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(text)) {
                MobilistenAlertDialog.showDialog(context, null, getString(R.string.livechat_gdpr_creditcardmask), getString(R.string.livechat_gdpr_creditcardmask_ok), { dialog, which ->
                    onSendMaskedConfirmed(this, text, dialog, which)
                }, null, getString(R.string.livechat_gdpr_creditcardmask_cancel), { dialog, which ->
                    onSendMaskedRetry(this, text, dialog, which)
                }, null, null, null, false, false)
            } else {
                sendTextMessage(text, true)
            }

            SalesIQChat.STATUS_FORM -> {
                sendTextToProactiveChat(text)
                updateQueueLayout()
                refreshBottomView()
            }

            SalesIQChat.STATUS_PROACTIVE -> {
                chatViewHolder.messageEditText.setText("")
                sendTextToWaitingChat(text)
                updateQueueLayout()
                refreshBottomView()
            }

            SalesIQChat.STATUS_WAITING, SalesIQChat.STATUS_TRIGGERED -> if (LiveChatUtil.isFormContextStarted()) {
                // The answer is checked as the question's field says; a refused one is asked again.
                if (chatViewModel.messagesStateFlow.value?.firstOrNull()?.meta?.displayCard?.validation?.validate(text.orEmpty()) == false) {
                    sendFormMessages(true)
                } else {
                    sendVisitorDetail(text.orEmpty(), true, null)
                }
            } else {
                salesIQChat?.apply { draft = "" }
                // The typed text replaces the chat's question before the record is stored.
                salesIQChat?.apply { question = text }
                CursorUtility.syncConversation(salesIQChat)

                chatViewHolder.messageEditText.setText("")
                val now = TimeUtils.getCurrentTimeMillis()
                val msg =
                    Message.createMessage(salesIQChat!!.convID, salesIQChat?.visitorid, salesIQChat!!.chid, Message.Type.Text, Message.Status.Sending, now, "", text, now, now, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())

                // A placeholder or triggered chat is started as a new conversation with consent; a
                // known chat gets the message directly.
                if (salesIQChat?.chid.equals("temp_chid", true) || salesIQChat?.isTriggeredChat == true) {
                    startNewConversationWithConsent(salesIQChat, msg, true)
                } else {
                    sendMessageToChat(salesIQChat!!, msg)
                }
            }

            // Reopens an ended chat: the attender goes, the reopen question is added, the chat
            // returns to waiting and a "refreshchat" broadcast goes out, which this fragment's own
            // receiver also handles.
            SalesIQChat.STATUS_CLOSED, SalesIQChat.STATUS_MISSED -> {
                hideLoadingView()
                salesIQChat?.apply {
                    draft = ""
                }
                salesIQChat?.apply {
                    attenderName = ""
                    attenderEmail = ""
                    attenderid = ""
                    attenderImgkey = ""
                }
                chatViewHolder.messageEditText.setText("")
                // The returned time is both the new last-message time and the question id passed
                // to onQuestionAnswered.
                val reopenTime = addReopenQuestion(text)
                salesIQChat?.apply {
                    lastmsgtime = reopenTime
                }
                salesIQChat?.apply {
                    status = SalesIQChat.STATUS_WAITING
                }
                CursorUtility.syncConversation(salesIQChat)
                Intent("receivelivechat").apply {
                    this.putExtra("message", "refreshchat")
                    this.putExtra("chid", salesIQChat?.chid)
                }.also {
                    ZohoLiveChat.getApplicationManager()?.application?.let { app ->
                        LocalBroadcastManager.getInstance(app).sendBroadcast(it)
                    }
                }

                salesIQChat?.chid?.also {
                    // The ended chat's feedback card is removed before the chat is started again.
                    chatViewModel.deleteMessage(it, Message.Type.Feedback)
                    onQuestionAnswered(it, text, reopenTime.toString())
                }
            }
        }
    }

    /**
     * Uploads a file for the chat; the response code reaches onChatError through onFileUploaded.
     */
    fun uploadFile(type: String?, filePath: String?) {
        FileUploader(type, salesIQChat?.visitorid, filePath, salesIQChat?.chid) { chid, responseCode, message ->
            onFileUploaded(this, chid, responseCode, message)
        }.upload()
    }

    /**
     * recordingStartTime is set before message 0 is posted, so the first refresh already has a start
     * time; stopTimer removes the same code.
     */
    fun startTimer() {
        // Message 0 starts the TimerHandler loop, which reschedules itself every 100 ms while
        // isRecordingTimerRunning stays true.
        recordingStartTime = System.currentTimeMillis()
        elapsedTicks = 0
        isRecordingTimerRunning = true
        chatViewHolder.timerText.text = ""
        recordingTimerHandler?.sendEmptyMessage(0)
    }

    override fun onMessageLongClick(message: Message) {
        showMessageActions(message)
    }

    /**
     * Starts a voice note: the timer, then a WAV file named Voice_note_<ms>.wav in the file cache,
     * for example Voice_note_1000.wav, then the recorder writing into it.
     */
    fun startVoiceRecording() {
        isRecording = true
        startTimer()
        this.lastTimestamp = TimeUtils.getCurrentTimeMillis()
        val file = File(ImageUtils.fileCache.getDirectory(), "Voice_note_" + this.lastTimestamp + ".wav")
        // A failed file creation is only logged; the recorder still gets the path.
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                LiveChatUtil.log(e)
            }
        }
        fileUri = Uri.fromFile(file)

        audioRecorder = WavAudioRecorder.create(chatViewHolder.recorderView, activity)
        audioRecorder?.setOutputFile(file.absolutePath)
        audioRecorder?.prepare()
        audioRecorder?.setRecordMode(true)
        audioRecorder?.start()
    }

    /**
     * Installs the insets listener on the decor view only while the keyboard inset is not showing.
     */
    fun setupWindowInsets() {
        if (getRootDecorView() != null && !isKeyboardInsetVisible()) {
            ViewCompat.setOnApplyWindowInsetsListener(getRootDecorView()!!) { view, insets ->
                onApplyWindowInsets(this, view, insets)
            }
        }
    }

    /**
     * Stops the recording timer: the flag ends the loop and the queued tick is removed.
     */
    fun stopTimer() {
        this.recordingStartTime = 0
        this.isRecordingTimerRunning = false
        recordingTimerHandler?.removeMessages(0)
    }

    /**
     * Starts a new conversation for the message, after the consent dialog when consent is
     * required.
     */
    fun startNewConversationWithConsent(chat: SalesIQChat?, message: Message?, fromChat: Boolean) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showChatConsentDialog(message?.content.orEmpty()) { dialog, which ->
                onResendConfirmed(this, chat, message, fromChat, dialog, which)
            }
        } else {
            resendRequest(chat, message, fromChat)
        }
    }

    /**
     * Send path of the send button when forms are off or a single department applies. With no chat
     * a new waiting chat is created; when consent is required it is kept in the field rather than
     * stored until consent is given. Other statuses follow sendEnteredText's routing, plus a reply
     * path for open chats.
     */
    fun sendQuestionMessage(content: String?) {
        if (!isAtBottom) {
            isAtBottom = true
        }
        draftText = ""
        if (salesIQChat == null) {
            if (conversationId == null) {
                conversationId = UUID.randomUUID().toString()
            }
            val chid = chatId ?: "temp_chid"
            chatViewModel.setAndRefreshCurrentConversationData(conversationId!!, chid)
            val newChat = SalesIQChat(conversationId, chid, null, TimeUtils.getCurrentTimeMillis(), SalesIQChat.STATUS_WAITING)
            newChat.deptid = departmentId
            newChat.departmentName = departmentName
            newChat.setTopSyncCompleted(true)
            newChat.question = content
            newChat.lastmsgtime = TimeUtils.getCurrentTimeMillis()
            if (!LiveChatUtil.requireChatGDPRConsent()) {
                CursorUtility.syncConversation(newChat)
            } else {
                salesIQChat = newChat
            }

            // initChat picks the department, or shows the department list, then sends with
            // consent.
            initChat(newChat, content, null)

            updateQueueLayout()
            refreshBottomView()
        } else {
            when (salesIQChat?.status) {
                SalesIQChat.STATUS_OPEN -> if (LiveChatUtil.creditCardMaskEnabled() && LiveChatUtil.hasCreditCardNumberOccurence(content)) {
                    MobilistenAlertDialog.showDialog(context, null, getString(R.string.livechat_gdpr_creditcardmask), getString(R.string.livechat_gdpr_creditcardmask_ok), { dialog, which ->
                        onSendTextConfirmed(this, content, dialog, which)
                    }, null, getString(R.string.livechat_gdpr_creditcardmask_cancel), { dialog, which ->
                        onCreditCardMaskCancelled(this, content, dialog, which)
                    }, null, null, null, false, false)
                } else if (chatViewModel.replyMessageUId.value != null) {
                    chatViewHolder.messageEditText.setText("")
                    sendReplyMessage(content, null)
                    onCloseMessageActionClick(chatViewHolder, chatViewHolder.sendButton)
                } else {
                    sendTextMessage(content, true)
                }

                SalesIQChat.STATUS_FORM -> {
                    chatViewHolder.messageEditText.setText("")
                    sendTextToProactiveChat(content)
                    updateQueueLayout()
                    refreshBottomView()
                }

                SalesIQChat.STATUS_PROACTIVE -> {
                    chatViewHolder.messageEditText.setText("")
                    sendTextToWaitingChat(content)
                    updateQueueLayout()
                    refreshBottomView()
                }

                SalesIQChat.STATUS_WAITING, SalesIQChat.STATUS_TRIGGERED -> {
                    // A running pre-chat form takes the text as its answer.
                    if (LiveChatUtil.isFormContextStarted()) return sendEnteredText(content)
                    salesIQChat?.apply {
                        draft = ""
                    }
                    // The stored record is updated only when no consent is pending.
                    if (!LiveChatUtil.requireChatGDPRConsent()) {
                        CursorUtility.syncConversation(salesIQChat)
                    }

                    val now = TimeUtils.getCurrentTimeMillis()
                    val currentChid = salesIQChat?.chid
                    // Without a chat id there is no message to send.
                    val tempMsg = if (salesIQChat != null && currentChid != null) {
                        Message.createMessage(salesIQChat!!.convID, salesIQChat?.visitorid, currentChid, Message.Type.Question, Message.Status.Sending, now, "", content, now, now, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())
                    } else {
                        null
                    }
                    salesIQChat?.apply {
                        question = tempMsg?.content
                    }
                    if (salesIQChat?.chid.equals("temp_chid", true) || salesIQChat?.isTriggeredChat == true) {
                        startNewConversationWithConsent(salesIQChat, tempMsg, true)
                    } else {
                        chatViewHolder.messageEditText.setText("")
                        if (tempMsg != null) {
                            sendMessageToChat(salesIQChat!!, tempMsg)
                        }
                    }
                }

                SalesIQChat.STATUS_CLOSED, SalesIQChat.STATUS_MISSED -> {
                    hideLoadingView()
                    salesIQChat?.apply {
                        draft = ""
                    }
                    salesIQChat?.apply {
                        attenderName = ""
                        attenderEmail = ""
                        attenderid = ""
                        attenderImgkey = ""
                    }

                    chatViewHolder.messageEditText.setText("")
                    LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
                    val timestamp = addReopenQuestion(content)
                    salesIQChat?.apply {
                        lastmsgtime = timestamp
                    }
                    salesIQChat?.apply {
                        status = SalesIQChat.STATUS_WAITING
                    }
                    CursorUtility.syncConversation(salesIQChat)
                    Intent("receivelivechat").apply {
                        this.putExtra("message", "refreshchat")
                        this.putExtra("chid", salesIQChat?.chid)
                    }.also { intent ->
                        ZohoLiveChat.getApplicationManager()?.application?.let { app ->
                            LocalBroadcastManager.getInstance(app).sendBroadcast(intent)
                        }
                    }
                    salesIQChat?.chid?.also { chid ->
                        chatViewModel.deleteMessage(chid, Message.Type.Feedback)
                        onQuestionAnswered(chid, content, timestamp.toString())
                    }
                }
            }
        }
    }

    /**
     * Stops the timer first. With no recorder, only the timer and the flag change.
     */
    fun stopVoiceRecording() {
        stopTimer()
        isRecording = false
        if (isNotNull(audioRecorder)) {
            audioRecorder?.stop()
            audioRecorder?.release()
            audioRecorder = null
        }
    }

    override fun openArticles() {
        val fragment = ArticlesFragment().apply {
            arguments = Bundle().apply {
                putString("chid", salesIQChat?.chid)
            }
        }
        // The articles screen is added over the chat for this chat id, on the back stack so Back
        // returns here.
        activity?.supportFragmentManager?.beginTransaction()
            ?.add(R.id.siq_articles_framelayout, fragment, ArticlesFragment::class.java.name)
            ?.addToBackStack(ArticlesFragment::class.java.name)
            ?.commit()
    }

    /**
     * Unlike stopTimer, this leaves isRecordingTimerRunning and any queued refresh messages untouched.
     */
    fun resetTimer() {
        recordingStartTime = 0
        elapsedTicks = 0
        chatViewHolder.timerText.text = ""
    }
    private var pendingRestore = false

    /**
     * On IO, creates photo_<ms>.jpg and keeps its Uri in ChatPrefs.pendingFileUri, because the
     * camera returns no data Uri; onFilePickerResult reads it back. From API 24 the Uri comes from
     * the FileProvider authority <package>.siqfileprovider.
     */
    fun takePicture() {
        lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                val photoFile = ImageUtils.getFileFromDisk("photo_" + TimeUtils.getCurrentTimeMillis() + ".jpg")
                // An old file with the same name is removed first.
                if (photoFile.exists()) {
                    photoFile.delete()
                }
                photoFile.createNewFile()
                val photo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context?.let { FileProvider.getUriForFile(it, context?.packageName + ".siqfileprovider", photoFile) };
                } else {
                    photoFile.toUri();
                }
                ChatPrefs.pendingFileUri = photo
                filePickerResultLauncher.launch(Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra(MediaStore.EXTRA_OUTPUT, photo)
                })
            }.onFailure { throwable ->
                LiveChatUtil.log(throwable)
                // A SecurityException with the camera permission missing asks for it; any other
                // failure shows a toast.
                when (throwable) {
                    is SecurityException -> {
                        // camera permission missing
                        if (isNotNull(activity) && ContextCompat.checkSelfPermission(
                                requireActivity(),
                                Manifest.permission.CAMERA
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            onCameraPermissionMissing(this@ChatFragment)
                        }
                    }

                    else -> MobilistenUtil.showToast(R.string.livechat_messages_camera_notopen, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    fun clearConversationId() {
        conversationId = null
    }

    /**
     * Returns the recording UI to the normal input: swipe offset and alpha reset, recording layout
     * hidden and the animated view scaled back to 1 with no animation.
     */
    fun resetInputLayout() {
        updateSendButton(false)
        chatViewHolder.swipeLayout.x = 0.0f
        chatViewHolder.swipeLayout.alpha = 1.0f
        chatViewHolder.alternateLayout.visibility = View.GONE
        chatViewHolder.primaryLayout.visibility = View.VISIBLE
        chatViewHolder.recordingLayout.visibility = View.GONE
        chatViewHolder.messageInputLayout.visibility = View.VISIBLE
        chatViewHolder.animatedView.animate().scaleX(1.0f).setDuration(0L).start()
        chatViewHolder.animatedView.animate().scaleY(1.0f).setDuration(0L).start()
    }

    /**
     * Sends a response to a bot message. A running form blocks it with an alert. With forms off,
     * the chat is triggered and initChat sends the question. With forms on, a pending form assigns
     * the first department and sends now; otherwise the question is stored and the form's
     * questions start.
     */
    fun sendResponse(question: String, responseData: RespondedMessage?) {
        when {
            LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted()) -> {
                showFormAlert()
            }

            !LiveChatUtil.isFormEnabled() -> {
                salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
                CursorUtility.syncConversation(salesIQChat)
                initChat(salesIQChat, question, responseData)
            }

            isNotNull(salesIQChat) -> {
                if (ChatPrefs.isFormPending()) {
                    ChatPrefs.setFormPending(false)
                    // Departments are fetched with the first flag true, unlike sendQuestion, and
                    // the first one is taken.
                    val dept = DepartmentUtils.getDepartments(true, null, salesIQChat?.convID)[0]
                    salesIQChat?.deptid = dept.id
                    salesIQChat?.departmentName = dept.name
                    salesIQChat?.question = question
                    salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
                    CursorUtility.syncConversation(salesIQChat)
                    val ts = TimeUtils.getCurrentTimeMillis()
                    val questionMessage = Message.createMessage(
                        salesIQChat!!.convID, salesIQChat?.visitorid, salesIQChat!!.chid, Message.Type.Question,
                        Message.Status.Sending, ts, "", question, ts, ts, LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName()
                    )
                        .copy(respondedMessage = responseData)
                    chatViewModel.addMessageAsync(questionMessage, isFromUser = getFirstVisiblePosition() == 0)
                    sendMessage(salesIQChat, questionMessage, false)
                } else {
                    salesIQChat?.draft = ""
                    salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
                    salesIQChat?.question = question
                    CursorUtility.syncConversation(salesIQChat)
                    val ts = TimeUtils.getCurrentTimeMillis()
                    var respondedMessage = MessagesUtil.createMessage(
                        salesIQChat, question, ts, LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(), null, Message.Type.Question, Message.Status.Sent
                    )
                        ?.copy(respondedMessage = responseData)
                    if (respondedMessage != null) {
                        chatViewModel.addMessageBlocking(respondedMessage)
                    }
                    sendFormMessages(true)

                }
            }
        }
    }

    /**
     * Checks msg against the newest message's display-card validation. An empty list returns
     * without calling onCompletion. An invalid answer calls onCompletion with the error, only when
     * one is set. A valid answer with showMsg is sent as a visitor detail; without showMsg the
     * form message is cleared.
     */
    fun validateAndSendMessage(msg: String?, showMsg: Boolean, onCompletion: ((String?) -> Unit)?) {
        val message = chatViewModel.messagesStateFlow.value?.firstOrNull() ?: return
        var isValid = true
        var error: String? = null
        val validation = message.meta?.displayCard?.validation
        if (validation != null && msg != null) {
            isValid = validation.validate(msg)
            error = validation.error
        }
        lifecycleScope.launch {
            if (!isValid) {
                error?.let { err ->
                    onCompletion?.invoke(err)
                }
                return@launch
            }
            if (showMsg) {
                onCompletion?.invoke(null)
                msg?.let {
                    sendVisitorDetail(msg, true, null)
                    updateQueueLayout()
                }
            } else {
                chatViewModel.updateFormMessage(null)
                onCompletion?.invoke(null)
            }
        }
    }

    override fun onSendMessage(
        message: String,
        availedOffer: Message.Type?,
        offerId: Any?,
        responseId: String?
    ) {
        // A response is built only when at least one of availedOffer, offerId or responseId is
        // given.
        val responseData = if (availedOffer != null || offerId != null || responseId != null)
            RespondedMessage(
                availedOffer,
                offerId,
                responseId
            ) else null
        // Open chats get a reply; proactive chats go through consent or are sent; any other status
        // does nothing.
        salesIQChat?.let { currentChat ->
            chatViewHolder.messageEditText?.let { LiveChatUtil.hideKeyboard(it) }
            when {
                currentChat.status == SalesIQChat.STATUS_OPEN -> {
                    sendReplyMessage(message, responseData)
                }

                currentChat.status == SalesIQChat.STATUS_PROACTIVE -> {
                    if (LiveChatUtil.requireChatGDPRConsent()) {
                        val consentSentence =
                            SpannableString(getString(R.string.livechat_gdpr_chatconsent))
                        val learnMoreStr = getString(R.string.livechat_gdpr_learnmore)
                        val url = LiveChatUtil.getChatConsentPolicyUrl()
                        val consentMessage = if (!TextUtils.isEmpty(url)) {
                            val linkedMessage = SpannableString("$consentSentence $learnMoreStr")
                            linkedMessage.setSpan(
                                ChatConsentClickableSpan(url, this),
                                consentSentence.length + 1,
                                linkedMessage.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            linkedMessage.setSpan(
                                ForegroundColorSpan(
                                    ColorUtils.getAccentColor(
                                        activity
                                    )
                                ), consentSentence.length + 1, linkedMessage.length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            linkedMessage
                        } else {
                            consentSentence
                        }
                        MobilistenAlertDialog.showDialog(
                            context,
                            getString(R.string.livechat_gdpr_chatconsent_title),
                            consentMessage, getString(R.string.livechat_gdpr_chatconsent_accept),
                            { dialog, which -> onReplyConfirmed(this, responseData, message, dialog, which) },
                            null, getString(R.string.livechat_gdpr_chatconsent_decline), null,
                            ColorUtils.getColor(context, R.color.siq_chillie_red),
                            { dialog -> onDraftDialogDismissed(this, message, dialog) }, null, false,
                            false
                        )
                    } else {
                        if (responseData != null) {
                            sendResponse(message, responseData)
                        } else {
                            sendQuestionWithId(message)
                        }
                        updateQueueLayout()
                    }
                }
            }
        }
    }

    /**
     * Two collectors. A reply id focuses the input. A message being edited hides the animated
     * view, shows the overlay and fills the input with it; when the edit ends, the animated view
     * returns only if edit and reply are enabled, and the input is cleared.
     */
    fun collectEditOrReplyStates() {
        lifecycleScope.launch {
            chatViewModel.replyMessageUId.collectLatest { uID ->
                uID?.let {
                    onReplyRequested(uID)
                }
            }
        }

        lifecycleScope.launch {
            chatViewModel.currentEditMessage.collectLatest { editingMessage ->
                if (editingMessage != null) {
                    chatViewHolder.animatedView.animate().scaleX(0.0f).duration = 1
                    chatViewHolder.animatedView.animate().scaleY(0.0f).duration = 1
                    chatViewHolder.messageEditText.requestFocus()
                    chatViewHolder.overlayView.visibility = View.VISIBLE
                    chatViewHolder.contentView.visibility = View.GONE
                    chatViewHolder.messageEditText.setText(editingMessage.message ?: "")
                    chatViewHolder.messageEditText.setSelection(chatViewHolder.messageEditText.length())
                } else {
                    val enableEditReply = ChatPrefs.isEnableEditAndReplyMessage()
                    if (enableEditReply) {
                        chatViewHolder.animatedView.animate().scaleX(1.0f).duration = 1
                        chatViewHolder.animatedView.animate().scaleY(1.0f).duration = 1
                    }

                    chatViewHolder.overlayView.visibility = View.GONE
                    chatViewHolder.contentView.visibility = View.VISIBLE
                    chatViewHolder.messageEditText.setText("")
                    LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
                }
            }
        }
    }

    /**
     * messageId, when given, becomes the id of the local question message.
     */
    fun sendQuestionWithId(question: String, messageId: Int? = null) {
        if (LiveChatUtil.isFormEnabled() && (LiveChatUtil.isFormContextStarted() || LiveChatUtil.isProActiveFormContextStarted())) {
            showFormAlert()
        } else {
            if (!LiveChatUtil.isFormEnabled()) {
                initChat(salesIQChat, question, null)
            } else {
                var questionMessage =
                    MessagesUtil.createMessage(
                        salesIQChat, question, TimeUtils.getCurrentTimeMillis(), LiveChatUtil.getAnnonID(),
                        LiveChatUtil.getVisitorName(), null, Message.Type.Question, Message.Status.Sent,
                        messageId
                    )
                // A pending form sends the chat's stored question now; the local copy is then
                // added with status Sending.
                if (ChatPrefs.isFormPending()) {
                    ChatPrefs.setFormPending(false)
                    val dept = DepartmentUtils.getDepartments(true, null, salesIQChat?.convID)[0]
                    salesIQChat?.deptid = dept.id
                    salesIQChat?.departmentName = dept.name
                    salesIQChat?.question = question
                    salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
                    CursorUtility.syncConversation(salesIQChat)
                    sendMessage(
                        salesIQChat,
                        salesIQChat?.chid?.let { chatViewModel.getQuestionBlocking(it) },
                        false
                    )
                    questionMessage = questionMessage?.copy(status = Message.Status.Sending)
                } else {
                    salesIQChat?.draft = ""
                    salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
                    salesIQChat?.question = question
                    CursorUtility.syncConversation(salesIQChat)
                    // No pending form: the question is stored and the form's questions start; the
                    // local copy stays Sent.
                    sendFormMessages(true)
                }
                questionMessage?.let { chatViewModel.addMessageBlocking(it) }
            }
        }
    }

    /**
     * Consent accepted in showChatConsent: consent is saved and the proactive question sent.
     */
    fun onChatSelected(chat: SalesIQChat?) {
        saveGdprConsent()
        sendProactiveQuestion(chat)
    }

    /**
     * Saves the typed text as the chat's draft. Closed chats and chats that still need consent
     * keep their stored draft.
     */
    fun saveDraft() {
        if (isNotNull(salesIQChat)) {
            if (salesIQChat?.status != SalesIQChat.STATUS_CLOSED && !LiveChatUtil.requireChatGDPRConsent()) {
                salesIQChat?.draft = chatViewHolder.messageEditText.text.toString()
                chatViewModel.saveDraft(salesIQChat?.draft)
            }
        }
    }
    private var isChatReopened = false
    private var isScrolledToFirstItem = false
    private var pendingMessagesCount: Int = 0
    private var lastLoadMoreTimestamp: Long = 0

    /**
     * When the conversation waits on a bot trigger, a 10 s timeout job is started, and an empty
     * list is shown meanwhile if no chat exists. Without waiting details, a triggered chat from
     * the arguments is loaded instead.
     */
    private suspend fun waitForTriggerIfNeeded() {
        val waitingChatDetails = UtsHelper.getWaitingChatDetails(conversationId)
        if (waitingChatDetails != null) {
            // A job that is still running is not started again.
            if (coroutineJob?.isActive != true) {
                coroutineJob = lifecycleScope.launch {
                    // Stop waiting for the bot trigger after 10 seconds
                    delay(10000L)
                    chatViewModel.logDebugInfo(
                        DebugInfo.Details(
                            hashMapOf(
                                "type" to "bot_trigger_waiting_timed_out",
                                "bot_id" to waitingChatDetails.botId,
                                "bot_name" to waitingChatDetails.botName
                            )
                        )
                    )
                    waitingChatDetails.botId?.let { botId ->
                        UTSUtil.updateBotTriggeredActionsList(
                            botId,
                            UTSUtil.ActionState.Delayed,
                            UTSUtil.getCustomActions(botId)
                        )
                    }
                    // The timeout re-enables the input, which stays off while the trigger is
                    // awaited.
                    chatViewHolder.messageEditText?.isEnabled = true
                    chatViewHolder.inputContainer.alpha = 1.0f
                }
            }
            // Runs on completion and on cancellation. Only a normal completion whose details still
            // hold a bot id shows the failure toast. The details are removed in every case, and
            // with no chat the screen falls back to the "temp_chid" placeholder.
            coroutineJob?.invokeOnCompletion { cause: Throwable? ->
                if (cause == null) {
                    val latestWaitingChatDetails = UtsHelper.getWaitingChatDetails(conversationId)
                    if (latestWaitingChatDetails?.botId != null) {
                        MobilistenUtil.showToast(R.string.mobilisten_general_failure_error, Toast.LENGTH_SHORT)
                    }
                }
                UtsHelper.removeWaitingChatDetails(conversationId)
                if (salesIQChat == null) {
                    chatId = "temp_chid"
                    conversationId = null
                    onMessagesLoaded(emptyList())
                }
            }
            if (salesIQChat == null) {
                onMessagesLoaded(emptyList())
            }
        } else if (arguments?.getBoolean("is_triggered_chat") == true || arguments?.getString("bot_id") != null) {
            isChatReopened = true
            loadTriggeredChat(conversationId)
        }
    }

    /**
     * Called with the waiting start time and the configured waiting time. Time left starts a
     * ChatFooterHolder countdown; with none left, a ChatTimeoutRequest is executed for a chat that
     * is not open.
     */
    private fun startChatTimer(timeout: Long, queuePosition: Long) {
        val position = LiveChatUtil.getInteger(queuePosition)
        val remaining = LiveChatUtil.getTimeRemaining(timeout, position)
        if (isNotNull(waitingCountdown)) {
            waitingCountdown?.cancel()
        }
        if (remaining > 0L) {
            waitingCountdown = ChatFooterHolder(salesIQChat?.chid, remaining * 1000, 1000L)
            waitingCountdown?.setListener(this)
            waitingCountdown?.start()
        } else if (isNotNull(salesIQChat) && (salesIQChat?.status != SalesIQChat.STATUS_OPEN)) {
            ChatTimeoutRequest(salesIQChat?.visitorid, true).execute()
        }
    }

    fun scrollToFirstItem() {
        layoutManager?.scrollToPosition(0)
        isScrolledToFirstItem = true
    }

    /**
     * Cleanup runs in a coroutine; closed chats skip the badge update. The badge count is computed
     * on IO and written through an IntRef the block can set.
     */
    override fun onBackPressed(): Boolean {
        lifecycleScope.launch {
            try {
                LiveChatUtil.removeCurrentChatPKID()
                LiveChatUtil.triggerChatListener(
                    "CHATVIEW_CLOSE",
                    salesIQChat
                )
                val currentChat = salesIQChat
                if (isNotNull(currentChat) && !(currentChat != null && currentChat.status == SalesIQChat.STATUS_CLOSED)) {
                    val badgeCount = Ref.IntRef()
                    withContext(Dispatchers.IO) {
                        computeBadgeCount(badgeCount, this@ChatFragment)
                    }
                    LiveChatUtil.updateBadgeListener(badgeCount.element)
                }
                LiveChatUtil.hideKeyboard(this@ChatFragment.view)
            } catch (error: Throwable) {
                LiveChatUtil.log(error)
            }
        }
        // Runs right away, before the launched cleanup finishes. Returning false leaves back
        // handling to the caller. The chat window is closing, so the launcher is worked out as closed.
        AppUtils.updateChatVisibility(false, "temp_chid")
        LauncherUtil.refreshLauncherVisibility()
        return false
    }

    /**
     * Resolves the chat for the ids from the arguments, sets the view model's current conversation
     * and marks the chat tab visible. A missing chat id fails the coroutine with an exception.
     */
    private fun initChatView() {
        lifecycleScope.launch {
            if (chatId == null) {
                throw Exception("Chat id is empty")
            }

            // The chat is loaded off the main thread only when either value is missing, and the
            // conversation id is then taken from it. A chat started meanwhile (sendQuestion) is kept.
            if (isNull(conversationId) || isNull(salesIQChat)) {
                // The loaded chat wins; a null result keeps the chat already held.
                salesIQChat = withContext(Dispatchers.IO) {
                    loadChatForInit()
                } ?: salesIQChat
                if (isNotNull(salesIQChat)) {
                    conversationId = salesIQChat?.convID
                }
            }

            // The chat id falls back to the chat's own chid, then to the placeholder.
            chatViewModel.setAndRefreshCurrentConversationData(
                conversationId,
                chatId ?: salesIQChat?.chid ?: "temp_chid"
            )

            initTypingStatus()
            onChatTab()
        }
    }

    private fun scrollToBottomIfNeeded() {
        // Only at the newest message is the insets listener installed, so the chat keeps above the
        // keyboard.
        if (getFirstVisiblePosition() == 0) {
            setupWindowInsets()
        }
    }

    fun doSmoothLandingScroll(
        recyclerView: RecyclerView,
        position: Int,
        targetOffset: Int?,
        firstScroll: Boolean,
        callback: (() -> Unit)
    ) {
        // Runs smoothLandingScroll in lifecycleScope; targetOffset and firstScroll are passed
        // straight through.
        lifecycleScope.launch {
            smoothLandingScroll(recyclerView, position, firstScroll, callback, targetOffset)
        }
    }
    private var recordCancelDistance: Int = 0

    /**
     * Runs after the list is set up. Handlers are recreated and the divider follows the theme.
     * With no chat, a question from the arguments is sent once the connection is up, through
     * consent, the form or sendQuestionMessage. With a chat, each status resumes its own work:
     * resending a question, joining an open chat, or reopening an ended one.
     */
    suspend fun initializeChatView() {
        draftHandler = DraftHandler()
        recordingTimerHandler = TimerHandler()
        mainThreadHandler = MainThreadHandler()

        if (isNotNull(chatViewHolder.rootView)) {
            if (ColorUtils.getThemeName(chatViewHolder.rootView.context).equals(
                    "DARK",
                    ignoreCase = true
                )
            ) {
                chatViewHolder.dividerView.visibility = View.GONE
            } else {
                chatViewHolder.dividerView.visibility = View.VISIBLE
            }
        }

        if (!isNotNull(salesIQChat)) {
            chatViewHolder.loadingView.visibility = View.GONE
            // Taken before reloadChat, which refreshes the views for the chat held now.
            val initialQuestion = loadQuestion()
            reloadChat()

            if (salesIQChat == null || (salesIQChat?.status != SalesIQChat.STATUS_OPEN && salesIQChat?.status != SalesIQChat.STATUS_FORM)) {
                if (DepartmentUtils.shouldFetchConfig() && !LiveChatUtil.isConversationEnabled() && !LiveChatUtil.isArticlesEnabled()) {
                    ChatStartupThread(LiveChatUtil.getAppID()).start()
                }
            }

            val formConfig = DepartmentUtils.getFormConfig()
            val departmentConfig = DepartmentUtils.getDepartmentConfig()
            // With neither department nor form config present, a single department is assumed.
            val hasSingleDepartment = if (departmentConfig != null || formConfig != null) {
                LiveChatUtil.hasOnlySingleDepartment(
                    salesIQChat?.convID,
                    departmentConfig
                ) || LiveChatUtil.hasOnlySingleDepartment(salesIQChat?.convID, formConfig)
            } else {
                true
            }

            // A question argument is needed; the chat's own question alone does not start a send
            // here.
            if (isNotNull(initialQuestion)) {
                val question = arguments?.getString("question", null)
                if (isNotNull(question)) {
                    // The question can only be sent once the connection is available
                    if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED || WmsUtil.waitForConnection()) {
                        if (LiveChatUtil.requireChatGDPRConsent()) {
                            showChatConsentDialog(initialQuestion) { dialog, which ->
                                onSendConfirmed(this@ChatFragment, hasSingleDepartment, initialQuestion, dialog, which)
                            }
                        } else if (LiveChatUtil.isFormEnabled() && !hasSingleDepartment) {
                            showPreChatForm(initialQuestion)
                        } else {
                            sendQuestionMessage(initialQuestion)
                        }
                    } else {
                        onConnectionFailed()
                    }
                }
            }
        } else {
            if (salesIQChat?.status == SalesIQChat.STATUS_WAITING || salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED || salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE) {
                // A chat without a visitor id whose newest message is a form message has its draft
                // loaded into the conversation.
                if (isNotNull(salesIQChat) && salesIQChat?.visitorid == null) {
                    val isFormMessage = chatViewModel.messagesStateFlow.value?.firstOrNull()?.meta?.isFormMessage == true
                    if (isFormMessage) {
                        chatViewModel.loadDraftIntoConversation()
                    }
                }

                val message = chatViewModel.getQuestion(salesIQChat!!.chid)
                // A stored question that has not failed is resent; an offline department with a
                // waiting time leaves the chat as missed instead.
                if (salesIQChat?.visitorid == null && isNotNull(message) && message?.status != Message.Status.Failure) {
                    if (!LiveChatUtil.isFormContextStarted()) {
                        val department = DepartmentLookup.getDepartment(salesIQChat?.deptid)
                        if (department != null && !department.isAvailable && LiveChatUtil.getChatWaitingTime() > 0L) {
                            leaveMissedConversation(salesIQChat!!.chid)
                        } else if (isNotNull(salesIQChat?.chid) && !"temp_chid".equals(salesIQChat?.chid, ignoreCase = true) && salesIQChat?.isTriggeredChat == false) {
                            // A known chat whose chid differs from its convID, with no live
                            // session and no queued chat, goes the proactive question path;
                            // otherwise its question is started as a new conversation.
                            if (salesIQChat?.chid != salesIQChat?.convID && WmsUtil.getCurrentSession() == null && !DepartmentUtils.hasQueuedChat()) {
                                sendProactiveQuestion(salesIQChat)
                            } else {
                                sendMessage(salesIQChat, message, false)
                            }
                        } else if ("temp_chid".equals(salesIQChat?.chid, ignoreCase = true) || salesIQChat?.isTriggeredChat == true) {
                            // A placeholder or triggered chat is stored and started once it has a
                            // department.
                            if (isNotNull(salesIQChat?.deptid)) {
                                CursorUtility.syncConversation(salesIQChat)
                                sendMessage(salesIQChat, message, false)
                            }
                        }
                    }
                } else if (arguments?.getString("question") == null) {
                    if (salesIQChat != null && salesIQChat!!.visitorid == null) {
                        loadQuestion()
                    }
                } else if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED || WmsUtil.waitForConnection()) {
                    if (salesIQChat?.chid != null) {
                        val questionMessage = createLocalMessage(
                            salesIQChat,
                            requireArguments().getString("question"),
                            messageType = Message.Type.Question
                        )
                        sendMessage(salesIQChat, questionMessage, true)
                    }
                } else {
                    onConnectionFailed()
                }
            } else if (salesIQChat?.status == SalesIQChat.STATUS_FORM && arguments?.getBoolean("join_proactive_chat", false) == true) {
                showChatConsent(salesIQChat, LiveChatUtil.getChatConsentConfig())
            } else if (salesIQChat?.status == SalesIQChat.STATUS_OPEN) {
                if (LiveChatAdapter.getConnectionStatus() != LiveChatAdapter.Status.CONNECTED) {
                    WmsUtil.connect()
                }
                // An open chat is joined once it has both a chat id and a visitor id.
                takeIf { salesIQChat?.chid != null && isNotNull(salesIQChat?.visitorid) }?.run {
                    chatViewModel.join(salesIQChat?.chid!!, salesIQChat?.visitorid!!)
                }
            } else if (salesIQChat?.status == SalesIQChat.STATUS_CLOSED) {
                // Expired feedback cards of a closed chat are removed.
                salesIQChat?.chid?.let { chatid ->
                    chatViewModel.deleteFeedbackCardsIfExpired(chatid)
                }
            }

            // Reopens an ended or closed chat when requested
            if ((salesIQChat?.status == SalesIQChat.STATUS_CLOSED || salesIQChat?.status == SalesIQChat.STATUS_MISSED) && arguments?.getBoolean("should_reopen_chat", false) == true) {
                if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED || WmsUtil.waitForConnection()) {
                    val message = createLocalMessage(
                        salesIQChat,
                        arguments?.getString("question"),
                        TimeUtils.getServerTime(),
                        Message.Type.ReopenQuestion
                    )
                    // The reopen question is sent only from the callback passed to
                    // addMessageAsync, after the view model has taken it.
                    if (message?.content != null) {
                        prepareChatReopen()
                        chatViewModel.addMessageAsync(message, getMessagesCount() == 0) {
                            sendMessage(salesIQChat, message, true)
                        }
                    }
                } else {
                    onConnectionFailed()
                }
            }
        }

        // The current chat ids are published for the rest of the SDK; with no chat the placeholder
        // is set.
        if (isNotNull(salesIQChat)) {
            LiveChatUtil.setCurrentChatPKID(salesIQChat?.pkid)
            LiveChatUtil.setCurrentChatID(salesIQChat?.chid)
        } else {
            LiveChatUtil.setCurrentChatID("temp_chid")
        }
    }

    /**
     * Scrolls to a message and highlights it. A message already fully visible is only highlighted.
     * A message not in the list is fetched by a sync up to its unique id when autoRetry is set,
     * and the scroll is tried once more with autoRetry off, so it cannot loop.
     */
    fun scrollToMessage(
        message: Message,
        autoRetry: Boolean = false, previousItemCount: Int? = null
    ) {
        val first = layoutManager?.findFirstCompletelyVisibleItemPosition().toIntOrZero()
        val last = layoutManager?.findLastCompletelyVisibleItemPosition().toIntOrZero()

        // The unique id is preferred; messages without one are found by id.
        val position =
            if (isNotNullOrEmpty(message.uniqueID)) chatViewModel.getMessagePositionUID(
                message.uniqueID
            ) else chatViewModel.getMessagePositionById(
                message.id
            )
        if (position == -1) {
            if (autoRetry) {
                messageLoadingView.show()
                salesIQChat?.chid?.let { chatId ->
                    chatViewModel.syncMessagesTranscript(
                        convID = salesIQChat?.convID,
                        visitorId = salesIQChat?.visitorid,
                        chid = chatId,
                        rchatId = salesIQChat?.rchatid,
                        targetUniqueId = message.uniqueID,
                        messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.ScrollToMessage
                    ) { success ->
                        if (success) {
                            // Retry scrolling after data sync
                            setReplyTarget(message)
                            scrollToMessage(message, autoRetry = false)
                        } else {
                            messageLoadingView.hide()
                            MobilistenUtil.showToast(
                                R.string.mobilisten_general_failure_error,
                                0
                            )
                        }
                    }
                }

            }
            return
        }

        if (highlightedMessage?.id == message.id) {
            highlightedMessage = null
        }

        // Both ends come from the completely visible range, so a partly visible target still
        // scrolls.
        if (first <= position && position <= last) {
            refreshHolderAt(this, position)
        } else {
            pendingScrollPosition = position
            val recyclerView = chatViewHolder.chatRecyclerView

            // previousItemCount null means a first scroll that glides straight to the position.
            doSmoothLandingScroll(
                recyclerView,
                position,
                previousItemCount,
                previousItemCount == null
            ) {
                refreshHolderAt(this@ChatFragment, position)
            }
        }
    }

    /**
     * Department change from the chat: consent comes first when required.
     */
    override fun onDepartmentChangeSelected(department: Department) {
        if (LiveChatUtil.requireChatGDPRConsent()) {
            showChatConsentDialog("") { dialog, which ->
                onDepartmentConfirmed(department, dialog, which)
            }
        } else {
            changeDepartment(department)
        }
    }
    /**
     * Set after the fragment's own initial or top sync; messagesSyncDataStateCollector then skips
     * one scroll to the newest message and clears it.
     */
    private var isScrollSuppressed = false
    private val attachmentFlow by lazy { AttachmentFlow() }
    /**
     * Read from the current chat on each access: a value kept from a first access before the chat
     * loaded would leave file sharing off.
     */
    private val isFileSharingEnabled get() = ConfigUtil.isFileSharingEnabled(this.salesIQChat)
    /**
     * Replaced in initializeChatView; shouldDisableInput posts its delayed re-check here.
     */
    private var mainThreadHandler: Handler = MainThreadHandler()
    /**
     * Added to the list in initializeRecyclerView.
     */
    private var scrollListener: MessageScrollListener? = MessageScrollListener()

    fun isFileSharingAllowed(): Boolean {
        return isFileSharingEnabled
    }

    /**
     * The message gets the primary text colour across its whole length; confirming ends the chat
     * through onEndChatConfirmed.
     */
    fun showEndChatConfirmation() {
        val message = getString(R.string.livechat_messages_endchat_confirmation)
        val confirmationForegroundColor = ForegroundColorSpan(
            ColorUtils.resolveColor(
                context,
                android.R.attr.textColorPrimary
            )
        )
        val spannableStringBuilder = SpannableStringBuilder(message)
        spannableStringBuilder.setSpan(confirmationForegroundColor, 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        MobilistenAlertDialog.showDialog(
            context,
            message = spannableStringBuilder,
            positiveButtonText = getString(R.string.mobilisten_chat_menu_option_end),
            positiveButtonClickListener = DialogInterface.OnClickListener { di, i ->
                onEndChatConfirmed(this, di, i)
            },
            positiveButtonTextColor = ColorUtils.resolveColor(context, R.color.siq_chillie_red),
            negativeButtonText = getString(R.string.livechat_requestlog_negative_button)
        )
    }

    /**
     * Builds the queue banner text from the remaining time. With hours present, seconds are
     * dropped: 3725000 ms gives "01:02" plus the hour unit, 95000 ms gives "01:35" plus the minute
     * unit, and 40000 ms gives "40" plus the second unit.
     */
    override fun updateQueueTime(milliseconds: Long) {
        // No update while a chat start is in progress.
        if (ConversationsHelper.chatStartInProgress) return
        val numberFormat: NumberFormat = DecimalFormat("00")
        val hours = milliseconds / 3600000
        val minutes = milliseconds / 60000 % 60
        val seconds = milliseconds / 1000 % 60
        var remainingTime = ""
        if (hours != 0L) remainingTime += numberFormat.format(hours)
        if (minutes != 0L) {
            if (hours != 0L) remainingTime += ":"
            remainingTime += numberFormat.format(minutes)
        }
        if (seconds != 0L && hours == 0L) {
            if (minutes != 0L) remainingTime += ":"
            remainingTime += numberFormat.format(seconds)
        }
        val context =
            ZohoLiveChat.getApplicationManager()?.getAppContext()?.applicationContext
        if (hours != 0L) remainingTime += " " + context?.getString(R.string.time_unit_hour_h) else if (minutes != 0L) remainingTime += " " + context?.getString(
            R.string.time_unit_minute_m
        ) else if (seconds != 0L) remainingTime += " " + context?.getString(R.string.time_unit_second_s)

        val waitingQueueText = context?.resources?.getString(
            R.string.livechat_chat_queue_banner_timeremaining,
            remainingTime
        )
        val spannableWaitingQueueTime = SpannableStringBuilder()
        // Under 1000 ms all three parts are zero and remainingTime stays empty, so the subtitle
        // keeps its previous text.
        if (remainingTime.isNotEmpty()) {
            spannableWaitingQueueTime.append(waitingQueueText)
            val str = spannableWaitingQueueTime.toString()
            // The bold span covers the first place the time text occurs in the banner.
            val startIndex = str.indexOf(remainingTime)
            val endIndex = startIndex + remainingTime.length
            spannableWaitingQueueTime.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val colorSpanEnd = spannableWaitingQueueTime.length
            // The colour covers the last remainingTime.length characters of the banner text.
            val colorSpanStart: Int = spannableWaitingQueueTime.length - remainingTime.length
            val subTitleColor =
                chatViewHolder.queueBannerView.context.getColorFromAttribute(R.color.siq_chat_queuebanner_subtitle_textcolor)
            spannableWaitingQueueTime.setSpan(
                ForegroundColorSpan(subTitleColor),
                colorSpanStart,
                colorSpanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            chatViewHolder.queueBannerSubtitleView.text = spannableWaitingQueueTime
            chatViewHolder.queueBannerSubtitleView.setTextColor(ColorUtils.resolveColor(chatViewHolder.queueBannerSubtitleView.context, R.color.siq_chat_queuebanner_subtitle_textcolor))
        }
    }

    /**
     * Builds the list: a reversed LinearLayoutManager stacked from the end, so position 0 is the
     * newest message at the bottom, and an adapter that starts empty. The chat is then read on IO
     * by convId, else chatId, and a chat with a visitor id or in STATUS_FORM gets its initial
     * bottom sync.
     */
    suspend fun initializeRecyclerView(convId: String?, chatId: String?) {

        val messageList = emptyList<Message>()
        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true)
        layoutManager.stackFromEnd = true
        this.layoutManager = layoutManager
        messagesAdapter =
            MessagesAdapter(messageList, salesIQChat, layoutManager.reverseLayout, this) { isActionAllowed ->
                if (isActionAllowed && (salesIQChat?.status == SalesIQChat.STATUS_OPEN)) {
                    getHelper(this).setRecyclerView(getChatViewHolder(this).chatRecyclerView)
                } else {
                    getHelper(this).setRecyclerView(null)
                }
            }
        // Posted so the width is read after the list has been measured.
        chatViewHolder.chatRecyclerView.post { onRecyclerMeasured(this) }
        messagesAdapter?.setListener(this)
        chatViewHolder.chatRecyclerView.layoutManager = layoutManager
        chatViewHolder.chatRecyclerView.adapter = messagesAdapter
        chatViewHolder.chatRecyclerView.addOnScrollListener(scrollListener!!)
        withContext(Dispatchers.IO) {
            salesIQChat = if(convId.isValueNotBlank()) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chatId)

            if((salesIQChat?.visitorid).isValueNotBlank() || (salesIQChat != null && salesIQChat?.status == SalesIQChat.STATUS_FORM)) {
                chatViewModel.syncMessagesTranscript(
                    convID = salesIQChat?.convID,
                    visitorId = salesIQChat?.visitorid,
                    chatId = salesIQChat!!.chid,
                    rchatId = salesIQChat?.rchatid,
                    highlightMessage = (salesIQChat != null && salesIQChat?.status == SalesIQChat.STATUS_FORM),
                    isInitialSync = true,
                    syncType = SyncMessagesTranscriptUseCase.MessageSyncType.Bottom)
                // The initial sync's completion must not move the list, so the next sync state is
                // skipped once.
                isScrollSuppressed = true
            }
            // With replies enabled, the swipe helper is attached on the main thread.
            if(chatViewModel.isActionEnabled(MessageAction.Reply)) {
                withContext(Dispatchers.Main) {
                    initializeRecyclerViewAction(this@ChatFragment)
                }
            }
        }
        // The view model follows the chat that was actually loaded.
        salesIQChat?.let { chatViewModel.setAndRefreshCurrentConversationData(it.convID, it.chid) }
        messagesAdapter?.updateChat(salesIQChat)

        chatViewHolder.scrollToBottomButton.setOnClickListener { view -> onScrollButtonClick(view) }

    }

    /**
     * Sends a form answer. A self-sent answer is added as a new Sending message with form meta,
     * and its task starts once stored; a retry only sets the existing message back to Sending
     * under its time-based id. The answer is also saved as the visitor's name, email or phone when
     * the chat settings name that field.
     */
    fun sendVisitorDetail(visitorDetail: String, isSelfSend: Boolean, time: Long?) {
        val messageTime = time ?: TimeUtils.getCurrentTimeMillis()
        // The send task's id is the same time string that the status update below uses as the temp
        // id.
        val msgSendTask = MessageSendTask(
            salesIQChat,
            LiveChatUtil.getAVUID(),
            visitorDetail,
            messageTime.toString()
        )
        msgSendTask.setListener(this)
        // isSelfSend false is the retry path from retryMessage, which passes the old message id as
        // time.
        if (isSelfSend) {
            val message = MessagesUtil.createMessage(
                salesIQChat,
                visitorDetail,
                messageTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName(),
                null,

                Message.Type.Text,
                Message.Status.Sending
            )
            val msg = message?.copy(meta = gson.deserialize(JsonObject().apply {
                addProperty("form_msg", true)
            }, Message.Meta::class.java))
            if(msg.isValueNotBlank()) {
                // The second argument is true only when the list is already at the newest message.
                // The task starts once the message is stored, so that its Sending copy can't overwrite the result.
                chatViewModel.addMessageAsync(msg, getFirstVisiblePosition() == 0) { msgSendTask.start() }
            } else msgSendTask.start()
        } else {
            if (this.salesIQChat?.chid != null) {
                chatViewModel.updateMessageStatus(
                    chid = salesIQChat?.chid!!,
                    tempMsgId = time.toString(),
                    status = Message.Status.Sending
                )
            }
        }
        val config = ConfigUtil.getChatSettings()
        // The answer is stored as a visitor detail only when the settings carry a visitor field;
        // other field types store nothing.
        if (config.isValueNotBlank() && config?.getData()?.getVisitorField().isValueNotBlank()) {
            val visitorFieldType = config?.getData()?.getVisitorField()?.getFieldType()
            when {
                visitorFieldType?.equals("visitor_name", ignoreCase = true) ?: false -> {
                    PreferenceUtil.putValue(
                        MobilistenUtil.SharedPreferences.getPreferences(),
                        PreferenceKey.VisitorName,
                        visitorDetail
                    )
                }
                visitorFieldType?.equals("visitor_email", ignoreCase = true) ?: false -> {
                    ZohoLiveChat.VisitorDetails.setEmail(visitorDetail)
                }
                visitorFieldType?.equals("visitor_phone", ignoreCase = true) ?: false -> {
                    ZohoLiveChat.VisitorDetails.setPhone(visitorDetail)
                }
            }
        }
        updateQueueLayout()
        // On the retry path the task starts after the status update and the visitor field write.
        if (!isSelfSend) msgSendTask.start()
    }

    /**
     * Sends a message through the view model. Nothing is sent unless the chat has both a chat id
     * and a visitor id; message must be non-null here.
     */
    fun sendMessageToChat(chat: SalesIQChat?, message: Message?) {
        if ((chat?.chid).isValueNotBlank() && (chat?.visitorid).isValueNotBlank()) {
            chatViewModel.sendMessage(
                conversationId = chat?.convID,
                chatId = chat?.chid!!,
                visitorId = chat?.visitorid!!,
                content =  (message!!.content),
                type = message.messageType,
                tempId = message.id,
                attachment = message.attachment,
                extras = message.extras,
                respondedMessage = message.respondedMessage)
        }
    }

    /**
     * Sends a reply in an open chat. The responded message, when given, is also put into the meta
     * as card_data. Blank text sends nothing.
     */
    fun sendReplyMessage(textMessage: String?, respondedMessage: Message.RespondedMessage?) {
        if (textMessage.isValueNotBlank()) {
            if(chatViewModel.currentEditMessage.value == null) {
                // During an edit the list stays where it is.
                scrollToLatest()
            }
            val messageTime = TimeUtils.getCurrentTimeMillis()
            var message: Message? = null
            var meta : Message.Meta?  = null
            if(respondedMessage != null) {
                meta = gson.deserialize(JsonObject().apply {
                    add("card_data", gson.toJsonTree(respondedMessage))
                }, Message.Meta::class.java)
            }
            val msg = MessagesUtil.createMessage(
                salesIQChat,
                textMessage,
                messageTime,
                LiveChatUtil.getAnnonID(),
                LiveChatUtil.getVisitorName())
            if(msg != null) {
                message = msg.copy(meta = meta, respondedMessage = respondedMessage, parsedContent = parseContent(textMessage))
            }
            if(message != null) {
                chatViewModel.addMessageAsync(message, getFirstVisiblePosition() == 0)
            }
            // The chat's last-message time follows the reply.
            salesIQChat?.lastmsgtime = messageTime
            if(message != null) {
                sendMessageToChat(salesIQChat, message)
            }
        }
    }

    /**
     * Offline, only a toast appears. Online, the message is built from the current chat, but the
     * task goes to the first chat found: the proactive chat while its form runs, then the
     * "temp_chid" chat, then chatId or "trigger_temp_chid".
     */
    override fun sendTextMessage(text: String?, visibility: Boolean) {
        if (AppUtils.isNetworkAvailable()) {
            if (isNotNull(chatViewHolder.messageEditText)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            }
            chatViewHolder.messageEditText.setText("")
            val time = TimeUtils.getCurrentTimeMillis()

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

            val proactiveChat =
                AppUtils.getSharedPreferences()
                    ?.getString("proactive_chid", null)
                    ?.takeIf { isNotNull(it) && LiveChatUtil.isProActiveFormContextStarted() }
                    ?.let { LiveChatUtil.getChat(it) }

            val chatToUse = proactiveChat
                ?: LiveChatUtil.getChat("temp_chid")
                ?: LiveChatUtil.getChat(chatId ?: "trigger_temp_chid")

            val messageToChatTask =
                message?.id?.let { id -> MessageSendTask(chatToUse, LiveChatUtil.getAVUID(), text, id) }

            messageToChatTask?.setListener(this)
            // The task starts once the message is stored (the second argument is true only when the list
            // shows position 0): started earlier, a fast failure found no message to mark Failure, or the
            // Sending copy overwrote its Sent/Failure.
            message?.let { chatViewModel.addMessageAsync(it, getFirstVisiblePosition() == 0) { messageToChatTask?.start() } }
        } else {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The input layout's vertical weight as set in its constraint layout parameters.
     */
    fun getInputLayoutVerticalWeight(): Float {
        val layoutParams = chatViewHolder.messageInputLayout.layoutParams as ConstraintLayout.LayoutParams
        return layoutParams.verticalWeight
    }

    // Checks the root window insets of the decor view for the keyboard (IME) inset
    fun isInsetVisible(): Boolean {
        val view = getRootDecorView()
        return view?.let { ViewCompat.getRootWindowInsets(it) }?.isVisible(WindowInsetsCompat.Type.ime()).orFalse()
    }

    override fun onMessageClick(message: Message, position: Int) {
        showMessageActions(message)
    }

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
                R.string.livechat_messages_attachment_notopen, Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Builds a local attachment message for a file. Images up to 51200000 bytes get their
     * dimensions from a bounds-only decode. Audio and video get their duration. The message type
     * follows the MIME string, and the local path, name, size and duration go into both the
     * attachment and the extras.
     */
    fun createAttachmentMessage(
        imageFile: File,
        attachmentType: String?,
        size: Long,
        name: String?,
        time: Long?
    ): Message? {
        val timeInMillis = time ?: TimeUtils.getCurrentTimeMillis()
        var dimension: Message.Attachment.Dimension? = null
        if (size <= 51200000L && attachmentType != null && attachmentType.contains(
                "image"
            )
        ) {
            val bmOptions = BitmapFactory.Options()
            // Bounds-only decoding reads the width and height without allocating pixels.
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
            val metadataRetriever = MediaMetadataRetriever()
            // A file the retriever cannot open leaves the duration at -1.
            runCatching {
                metadataRetriever.setDataSource(context, Uri.fromFile(imageFile))
            }
            val durationMetadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)

            durationInNumber = durationMetadata?.toLongOrNull() ?: -1
            if (durationInNumber != -1L) {
                sec = durationInNumber / 1000 % 60
                val min = durationInNumber / 1000 / 60
                // Minutes and seconds are padded to two digits: 125000 ms gives "02:05" and 600000
                // ms gives "10:00".
                durationStringInSec = "${if (min < 10) "0" else ""}$min:${if (sec < 10) "0" else ""}$sec"
                duration = durationStringInSec
            }
        }
        // Matching is by substring, so "image/png" is an Image and "application/octet-stream" a
        // File.
        val messageType = if (attachmentType != null && attachmentType.contains("image")) {
            Message.Type.Image
        } else if (attachmentType != null && attachmentType.contains("video")) {
            Message.Type.Video
        } else if (attachmentType != null && attachmentType.contains("audio")) {
            Message.Type.Audio
        } else {
            Message.Type.File
        }

        return createLocalMessage(
            salesIQChat,
            null,
            timeInMillis,
            messageType
        )?.copy(
            attachment = Message.Attachment(
                fileType = attachmentType,
                fileSize = size,
                fileName = name,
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
            // Whitespace and control characters count as empty, which is what lets onTouch start a
            // recording.
            return chatViewHolder.messageEditText.getText().toString().trim { it <= ' ' }.isEmpty()
        }

    /**
     * With a human attender in an open chat the attach button is 50dp wide and the input gets 12dp
     * start padding; the button is clickable and full-colour only while input is allowed.
     * Otherwise the button shrinks to 0 width and the input gets 16dp.
     */
    fun updateAttachButtonState() {
        if (isPendingAgentChat()) {
            chatViewHolder.messageEditText
                .setPadding(
                    AppUtils.dpToPx(12f),
                    chatViewHolder.messageEditText.getPaddingTop(),
                    chatViewHolder.messageEditText.getPaddingEnd(),
                    chatViewHolder.messageEditText.getPaddingBottom()
                )
            chatViewHolder.attachmentButton.layoutParams.width = AppUtils.dpToPx(50f)
            // Read once, since isInputAllowed walks several states.
            val isAllowed = isInputAllowed
            if (isAllowed) {
                chatViewHolder.attachmentButton.setOnClickListener(this)
                LiveChatUtil.applySelectableItemBackground(chatViewHolder.attachmentButton)
                chatViewHolder.attachmentIcon.alpha = 1.0f
            } else {
                chatViewHolder.attachmentButton.setOnClickListener(null)
                chatViewHolder.attachmentButton.isClickable = false
                chatViewHolder.attachmentButton.setBackgroundResource(0)
                chatViewHolder.attachmentIcon.alpha = 0.38f
            }
            if (isNotNull(context)) {
                val colorRes = if (isAllowed) {
                    R.color.siq_chat_input_attachment_iconcolor
                } else {
                    R.color.siq_chat_input_attachment_disabled_icon_color
                }
                val color = ColorUtils.getColor(context, colorRes)
                val drawable = chatViewHolder.attachmentIcon.drawable
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        } else {
            chatViewHolder.messageEditText
                .setPadding(
                    AppUtils.dpToPx(16f),
                    chatViewHolder.messageEditText.getPaddingTop(),
                    chatViewHolder.messageEditText.getPaddingEnd(),
                    chatViewHolder.messageEditText.getPaddingBottom()
                )
            val layoutParams = chatViewHolder.attachmentButton.layoutParams
            layoutParams.width = AppUtils.dpToPx(0f)
            chatViewHolder.attachmentButton.requestLayout()
            chatViewHolder.attachmentButton.setOnClickListener(null)
            chatViewHolder.attachmentButton.isClickable = false
            chatViewHolder.attachmentButton.setBackgroundResource(0)
        }
    }

    override fun hideLoadingView() {
        chatViewHolder.loadingView.setVisibility(View.GONE)
    }

    /**
     * Opens the image viewer over the chat. Senders whose id starts with "$" are labelled as the
     * visitor. The time is the server time when positive, else the client time. Closing the viewer
     * resets the list padding and returns to the newest message if the list was there.
     */
    override fun openImageViewer(imageView: ImageView, message: Message) {
        try {
            LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)

            val isAtBottom = getFirstVisiblePosition() == 0

            val fragment = ImageViewerFragment()
            val bundle = Bundle()

            fragment.setOnCloseListener {
                chatViewHolder.chatRecyclerView.setPadding(0, 0, 0, 0)
                chatViewHolder.chatRecyclerView.post {
                    if (isAtBottom) {
                        scrollToLatest()
                    }
                }
            }
            bundle.putString("chat_id", salesIQChat?.chid)
            bundle.putString("message_id", message.id)
            bundle.putLong("time", message.serverTime?.takeIf { it > 0 } ?: message.clientTime)
            val senderId = message.sender
            val resources = context?.resources
            if (senderId?.startsWith("$") == true && isNotNull(context)) {
                if (resources != null) {
                    val senderString = resources.getString(R.string.livechat_messages_you)
                    senderString?.let { bundle.putString("display_name", it) }
                }
            } else {
                bundle.putString("display_name", TextFormatter.getInstance().formatText(message.displayName).toString())
            }
            message.attachment?.let { attachment ->
                attachment.fileName?.let { fileName ->
                    bundle.putString("file_name", fileName)
                }
            }
            fragment.setArguments(bundle)
            if (isNotNull(activity)) {
                activity?.supportFragmentManager?.beginTransaction()?.setReorderingAllowed(true)?.add(
                    ViewIds.siq_articles_framelayout,
                    fragment,
                    ImageViewerFragment::class.java.getName()
                )?.addToBackStack(ImageViewerFragment::class.java.getName())
                    ?.commit()
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    /**
     * Prefers the first completely visible item; when none is, as with an item taller than the
     * list, it falls back to the first partly visible one, and to 0 with no layout manager.
     */
    fun getFirstVisiblePosition(): Int {
        val firstCompletelyVisibleItemPosition = layoutManager?.findFirstCompletelyVisibleItemPosition()?.takeIf { it != -1 }

        return firstCompletelyVisibleItemPosition
            ?: layoutManager?.findFirstVisibleItemPosition().orZero()
    }

    fun hasMessages() = messagesAdapter?.getItemCount().orZero() > 0

    /**
     * Stores consent as true, so later dialogs, which only appear for a stored false, are skipped.
     * The chat is written to storage, since writes were held back while consent was required.
     */
    fun saveGdprConsent() {
        AppUtils.getSharedPreferences()?.edit()
            ?.putBoolean("chat_gdpr_consent", true)
            ?.apply()
        salesIQChat?.let {
            CursorUtility.syncConversation(it)
        }
    }
    var isBotHandOffAvailable: Boolean = false

    /**
     * Shows a full-screen preview as a window over the activity. Images and videos are copied to
     * the cache and shown; other files show a file icon. Back removes the window; send renames the
     * file to the current time and shares it.
     */
    private fun showShareConfirmation(
        fileName: String?,
        mimeType: String?,
        stream: InputStream?,
        size: Long,
    ) {
        lifecycleScope.launch {
            try {
                val fileLayout = layoutInflater.inflate(R.layout.siq_image_preview, null)
                val image = fileLayout.findViewById(ViewIds.siq_imagepreview) as ZoomableImageView
                val back = fileLayout.findViewById(ViewIds.siq_imgpreview_back) as ImageView
                val send = fileLayout.findViewById(ViewIds.siq_imagepreview_send_layout) as FrameLayout

                // The send button sits 16dp plus the bottom inset above the edge.
                val margin = (16.toPx() + AppUtils.getBottomInset())
                (send.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = margin
                    send.layoutParams = this
                }
                (image.layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = AppUtils.getBottomInset()
                    image.layoutParams = this
                }
                send.background = ColorUtils.getShapeDrawable(
                    GradientDrawable.OVAL,
                    ColorUtils.getColor(send.context, R.color.siq_chat_screenshot_preview_icon_background_color),
                )
                (fileLayout.findViewById(ViewIds.siq_imagepreview_send_icon) as ImageView).setImageDrawable(
                    LiveChatUtil.changeDrawableColor(send.context, DrawableIds.salesiq_vector_send, Color.WHITE)
                )
                val title = fileLayout.findViewById(ViewIds.siq_imgpreview_title) as TextView
                title.text = SpannableString(title.context.getString(R.string.livechat_messages_sharescreenshot)).apply {
                    setSpan(CustomTypefaceSpan(AppUtils.getRegularTypeface()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                var shareFile: File? = null
                var currentTimestamp = TimeUtils.getCurrentTimeMillis()
                if (mimeType?.contains("image") == true || mimeType?.contains("video") == true) {
                    title.text = SpannableString(title.context.getString(R.string.livechat_messages_shareimage)).apply {
                        setSpan(CustomTypefaceSpan(AppUtils.getRegularTypeface()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // The stream is copied on IO, so the main thread does not read it.
                    withContext(Dispatchers.IO) {
                        shareFile = resolveSharedFile(shareFile, stream, fileName, currentTimestamp)
                    }
                    ImageUtils.loadImage(image, shareFile?.absolutePath)
                    image.setFitToView(true)
                } else {
                    title.text = SpannableString(title.context.getString(R.string.livechat_messages_option_sharefile)).apply {
                        setSpan(CustomTypefaceSpan(AppUtils.getRegularTypeface()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    image.setFitToView(true)
                    image.setImageDrawable(
                        ViewUtil.getTintedDrawable(requireContext(), DrawableIds.ic_salesiq_file_filled, Color.parseColor("#333333"))
                    )
                }
                val params = WindowManager.LayoutParams().apply {
                    height = AppUtils.getScreenHeight()
                    width = AppUtils.getScreenWidth()
                    type = WindowManager.LayoutParams.TYPE_APPLICATION
                    // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows
                    // behind it, and FLAG_NOT_FOCUSABLE keeps key input away from it.
                    flags =
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                }
                val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                windowManager?.addView(fileLayout, params)
                back.setOnClickListener {
                    windowManager?.removeViewImmediate(fileLayout)
                }

                send.setOnClickListener {
                    // Refresh the timestamp embedded in the file name before sharing
                    var newName: String? = ""
                    val oldName = shareFile?.name
                    oldName?.let {
                        // The old timestamp digits in the name are replaced by the current time: a
                        // name holding 1000, sent at 2000, becomes the same name holding 2000.
                        newName = it.replace(currentTimestamp.toString(), TimeUtils.getCurrentTimeMillis().also { time -> currentTimestamp = time }.toString())
                    }
                    // A failed rename keeps the old file and path.
                    shareFile?.let { file -> newName?.let { name -> if (file.rename(name)) shareFile = File(shareFile?.parent, name) } }
                    windowManager?.removeViewImmediate(fileLayout)
                    runCatching { shareFile(stream, shareFile, mimeType, size, fileName, currentTimestamp) }
                        .onFailure { LiveChatUtil.log(it) }
                }
            } catch (e: Throwable) {
                LiveChatUtil.log(e)
            }
        }
    }

    /**
     * Builds a local message for the chat, with the current time and status Sending by default;
     * null when there is no chat.
     */
    private fun createLocalMessage(
        chat: SalesIQChat?,
        text: String?,
        timestamp: Long = TimeUtils.getCurrentTimeMillis(),
        messageType: Message.Type = Message.Type.Text,
        status: Message.Status = Message.Status.Sending,
    ): Message? {
        return chat?.let { chat ->
            Message.createMessage(chat.convID, chat.visitorid, chat.chid, messageType, status, timestamp, "", text, timestamp, timestamp, LiveChatUtil.getAnnonID(), LiveChatUtil.getVisitorName())
        }
    }

    /**
     * Loads a triggered chat stored under the acknowledgement key, or under "trigger_temp_chid".
     * When found, the adapter, the ids and the view model follow it, and the resume work runs.
     */
    private suspend fun loadTriggeredChat(acknowledgementKey: String?) {
        withContext(Dispatchers.IO) {
            salesIQChat = LiveChatUtil.getChat(acknowledgementKey ?: "trigger_temp_chid")
        }
        if (isNotNull(salesIQChat)) {
            messagesAdapter?.updateChat(salesIQChat)
            conversationId = salesIQChat?.convID
            chatId = salesIQChat?.chid
            chatViewModel.setAndRefreshCurrentConversationData(acknowledgementKey, acknowledgementKey ?: "trigger_temp_chid")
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
        // Runs shareFileSuspend on IO.
        lifecycleScope.launch(Dispatchers.IO) { shareFileSuspend(file, timestamp, stream, fileName, size, mimeType, this@ChatFragment, isPreview) }
    }

    override fun onRatingIconClick(message: Message) {
        // Rating tap on a message, handled in lifecycleScope.
        lifecycleScope.launch { ratingIconClick(message, this@ChatFragment) }
    }

    /**
     * Sends the proactive chat's question with its saved time. A chat without a department is
     * ignored. When disconnected, the connection is initialised and the task queued.
     */
    private fun sendProactiveQuestion(chat: SalesIQChat?) {
        if (chat != null && chat.deptid != null) {
            val proactiveQuestionTimespan = AppUtils.getSharedPreferences()?.getString(PREF_PROACTIVE_QUESTION_TIME, "")
            val task = ProactiveQuestionTask(chat.question, proactiveQuestionTimespan, chat.chid, chat.convID)
            if (LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED) {
                task.start()
            } else {
                WmsUtil.initialize()
                WmsUtil.enqueue(task)
            }
        }
    }

    override fun updateLocalFileSize(message: Message) {
        // A positive local file size is reset to 0 through the view model.
        if (message.extras?.localFileSize.orZero() > 0) {
            chatViewModel.updateMessageExtras(message.id, message.extras?.copy(localFileSize = 0L))
        }
    }

    /**
     * Integer division, so 25 ticks gives 2.
     */
    fun getRecordedSeconds(): Int = elapsedTicks / 10

    /**
     * The chat is re-read by key. A chat with a department outside STATUS_FORM is left as missed
     * through the view model; otherwise, or when no chat is found, only the queue banner and chat
     * state refresh.
     */
    private fun leaveMissedConversation(chatKey: String?) {
        LiveChatUtil.getChat(chatKey)?.apply {
            if (isNotNull(deptid) && status != SalesIQChat.STATUS_FORM) {
                chatViewHolder.messageEditText.setText("")
                chatViewModel.leaveAsMissedConversation(chid, convID, deptid!!, question, ZohoSalesIQ.ActivityResolver.resolve(activity))
            } else {
                updateQueueLayout()
                LiveChatStateUtil.refresh()
            }
        } ?: run {
            updateQueueLayout()
            LiveChatStateUtil.refresh()
        }
    }
    /**
     * Read once per fragment and kept.
     */
    @JvmField
    val visitorAnonId: Lazy<String> = lazy { LiveChatUtil.getAnnonID() }

    /**
     * Sends a photo taken while the chat was away. The flag is cleared before the copy, so a
     * failure is not tried again on the next resume.
     */
    fun sendPendingImage() {
        try {
            if (PendingImage.pending && isNotNull(PendingImage.file)) {
                PendingImage.pending = false
                val fileName: String = PendingImage.file.name
                val imageFile =
                    ImageUtils.putImageInSdcard(
                        PendingImage.file, fileName
                    )
                shareFile(
                    null,
                    imageFile,
                    "image/jpg",
                    imageFile.length(),
                    fileName,
                    null
                )
                PendingImage.file = null
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    /**
     * Decides from the newest message whether input must be off. With a bot attender, a newest
     * message from the visitor or an input card disables it, a pending bot action disables it for
     * 180000 ms after its server time, and hideInput, a department form or wait_for_user_input
     * without typing disable it too. Closed and missed chats never disable input.
     */
    fun shouldDisableInput(): Boolean {
        var disableInput = false
        if (isNotNull(salesIQChat) && isNotNull(layoutManager)) {
            val msgs: List<Message>? = chatViewModel.messagesStateFlow.value
            val msg = msgs?.firstOrNull()
            if (msg != null) {
                if (salesIQChat?.isBotAttender == true) {
                    disableInput =
                        if (msg.sender != LiveChatUtil.getAnnonID() && !msg.isInputCard) {
                            if (isNotNull(msg.meta)) {
                                val action: String? = msg.meta?.action
                                if (action != null && action.equals("pending", ignoreCase = true)) {
                                    // A pending action 60000 ms old is looked at again 120000 ms
                                    // later through mainThreadHandler.
                                    val diff: Long = TimeUtils.getCurrentTimeMillis() - msg.serverTime
                                    if (diff < 180000L) {
                                        // Check again once the pending bot reply is three minutes old
                                        mainThreadHandler?.removeMessages(0)
                                        mainThreadHandler?.sendEmptyMessageDelayed(
                                            0,
                                            180000 - diff
                                        )
                                        true
                                    } else {
                                        false
                                    }
                                } else {
                                    msg.meta?.hideInput == true
                                }
                            } else {
                                false
                            }
                        } else {
                            true
                        }
                    if (!msg.isDepartmentForm) {
                        if (isNotNull(msg.meta?.behaviour)) {
                            val behaviour: String? = msg.meta?.behaviour
                            if (behaviour != null && behaviour.equals(
                                    "wait_for_user_input",
                                    ignoreCase = true
                                ) && msg.meta?.allowTyping == false
                            ) {
                                disableInput = true
                            }
                        }
                    } else {
                        disableInput = true
                    }
                } else {
                    disableInput =
                        if (!msg.isDepartmentForm && (!isNotNull(msg.meta) || msg.meta?.hideInput != true)) {
                            if (!isNotNull(msg.meta?.behaviour)) {
                                false
                            } else {
                                val behaviour: String? = msg.meta?.behaviour
                                behaviour != null &&
                                        behaviour.equals(
                                            "wait_for_user_input", ignoreCase = true
                                        ) &&
                                        msg.meta?.allowTyping == false
                            }
                        } else {
                            true
                        }
                }
            }
        }
        if (disableInput) {
            if (!isNotNull(salesIQChat) || (salesIQChat?.status != SalesIQChat.STATUS_CLOSED && salesIQChat?.status != SalesIQChat.STATUS_MISSED)) {
                return true
            }
        }
        return false
    }

    /**
     * Continues a chat after a form answer. With no question left, the chat is re-read, falling
     * back to the placeholder chats. A STATUS_FORM chat asks for consent, an offline department
     * with a waiting time leaves it missed, a known chat goes the proactive question path, and
     * otherwise its question starts a new conversation.
     */
    override fun continueChat(chatId: String) {
        // A form answer was taken: the next question is asked, and after the last one the chat goes on.
        if (ChatSessionState.isFormStarted()) {
            ChatSessionState.moveToNextQuestion()
            if (ChatSessionState.getCurrentForm() != null) return sendFormMessages(true)
            ChatSessionState.setFormStarted(false)
        }
        salesIQChat = LiveChatUtil.getChat(chatId)
        if (salesIQChat == null) {
            salesIQChat = LiveChatUtil.getChat("temp_chid")
        }
        if (salesIQChat == null) {
            salesIQChat = LiveChatUtil.getChat(this.chatId ?: "trigger_temp_chid")
        }
        if (isNotNull(salesIQChat)) {
            val department: Department = DepartmentUtils.getDepartment(salesIQChat?.deptid)
            if (salesIQChat?.status == SalesIQChat.STATUS_FORM) {
                showChatConsent(salesIQChat, LiveChatUtil.getChatConsentConfig())
            } else if (!department.isAvailable && LiveChatUtil.getChatWaitingTime() > 0) {
                leaveMissedConversation(salesIQChat!!.chid)
            } else {
                if (isNotNull(salesIQChat?.chid) && !salesIQChat?.chid.equals(
                        "temp_chid",
                        ignoreCase = true
                    ) && salesIQChat?.isTriggeredChat == false && salesIQChat?.chid != salesIQChat?.convID
                ) {
                    sendProactiveQuestion(salesIQChat)
                    return
                }
                sendMessage(
                    salesIQChat, chatViewModel.getQuestionBlocking(salesIQChat!!.chid), false
                )
            }
        }
    }

    fun openInputStream(uri: Uri?): InputStream? {
        var inputStream: InputStream? = null
        try {
            if (uri.toString().startsWith("content://")) {
                activity?.contentResolver?.let { inputStream = it.openInputStream(uri!!) }
            } else {
                inputStream = FileInputStream(uri?.path)
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
        return inputStream
    }

    /**
     * One-button alert; onDismissListener runs whenever the dialog goes away.
     */
    fun showAlert(
        message: String?,
        buttonText: String?,
        onClickListener: DialogInterface.OnClickListener?,
        onDismissListener: DialogInterface.OnDismissListener?
    ) {
        MobilistenAlertDialog.showDialog(
            context = getContext(),
            message = message,
            positiveButtonText = buttonText,
            positiveButtonClickListener = onClickListener,
            negativeButtonClickListener = null,
            onDismissListener = onDismissListener
        )
    }

    /**
     * Adds the reopen question as a Sending message and returns its timestamp, which callers store
     * as the last-message time and pass as the question id.
     */
    fun addReopenQuestion(text: String?): Long {
        val timestamp: Long = TimeUtils.getCurrentTimeMillis()
        MessagesUtil.createMessage(
            salesIQChat, text, timestamp, LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(), null, Message.Type.ReopenQuestion,
            Message.Status.Sending
        )?.let {
            chatViewModel.addMessageAsync(
                it,
                getFirstVisiblePosition() == 0
            )
        }
        return timestamp
    }

    fun getVisitorAnonId(): String {
        return visitorAnonId.value
    }

    /**
     * Sets up a chat for a question. A null chatObj falls back to the "temp_chid" chat, then to
     * chatId. A chat with a department, or a single listed department, sends with consent; several
     * departments show a list; none resets a proactive chat or deletes another, then reloads.
     */
    fun initChat(
        chatObj: SalesIQChat?,
        question: String?,
        quotedMsg: Message.RespondedMessage?
    ) {
        var onlyAvailable = false
        salesIQChat = if (chatObj == null) LiveChatUtil.getChat("temp_chid") else chatObj
        if (salesIQChat == null) {
            salesIQChat = LiveChatUtil.getChat(chatId ?: "trigger_temp_chid")
        }
        if (isNotNull(salesIQChat)) {
            salesIQChat?.question = question
            // With consent required, writes to storage wait until consent is given.
            val gdprConsent: Boolean = LiveChatUtil.requireChatGDPRConsent()
            if (!gdprConsent) {
                CursorUtility.syncConversation(salesIQChat)
            }
            // Proactive and triggered chats list available departments only.
            if (salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE || salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED) {
                onlyAvailable = true
            }
            val departments = DepartmentUtils.getDepartments(onlyAvailable, null, salesIQChat?.convID)
            if (isNotNull(salesIQChat?.deptid) && (salesIQChat?.deptid?.isNotEmpty() == true)) {
                if (salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE) {
                    salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
                    CursorUtility.syncConversation(salesIQChat)
                }
                sendQuestionWithConsent(
                    salesIQChat, salesIQChat?.question.orEmpty(), LiveChatUtil.getChatConsentConfig(),
                    DepartmentUtils.getDepartment(salesIQChat?.deptid).isAvailable, quotedMsg
                )
                return
            } else if (departments.size == 1) {
                salesIQChat?.deptid = departments[0].id
                salesIQChat?.departmentName = departments[0].name
                if (!gdprConsent || salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE) {
                    if (salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE) {
                        salesIQChat?.status = SalesIQChat.STATUS_TRIGGERED
                    }
                    CursorUtility.syncConversation(salesIQChat)
                }
                sendQuestionWithConsent(
                    salesIQChat, salesIQChat?.question.orEmpty(), LiveChatUtil.getChatConsentConfig(),
                    DepartmentUtils.getDepartment(departments[0].id).isAvailable, quotedMsg
                )
                return
            } else if (departments.isNotEmpty()) {
                // The department list is a dialog holding a ListView under a centred title; a row
                // click goes to onDepartmentItemClick.
                val departmentAdapter = DepartmentAdapter(activity, departments)
                val dialogBuilder: AlertDialog.Builder? =
                    getActivity()?.let { MobilistenAlertDialog.createBuilder(it) }
                val relativeLayout = RelativeLayout(getActivity())
                relativeLayout.setPadding(0, 0, 0, AppUtils.dpToPx(10.0f))
                val layoutParams: RelativeLayout.LayoutParams =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                val deptListView = ListView(getActivity())
                deptListView.layoutParams = layoutParams
                deptListView.adapter = departmentAdapter
                deptListView.divider = null
                relativeLayout.addView(deptListView)
                val message = TextView(getActivity())
                message.setText(R.string.livechat_messages_department)
                message.setPadding(
                    AppUtils.dpToPx(10.0f), AppUtils.dpToPx(20.0f),
                    AppUtils.dpToPx(10.0f), 0
                )
                message.gravity = Gravity.CENTER
                message.textSize = 20.0f
                dialogBuilder?.setCustomTitle(message)
                dialogBuilder?.setView(relativeLayout)

                val alertDialog: AlertDialog? = dialogBuilder?.create()
                deptListView.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        onDepartmentItemClick(
                            deptListView, gdprConsent, quotedMsg, alertDialog,
                            parent, view, position, id
                        )
                    }
                alertDialog?.setOnCancelListener { di -> onDepartmentDialogCancel(this, di) }
                alertDialog?.show()
            } else {
                // No department: a proactive or triggered chat loses its question and goes back to
                // proactive; any other chat is deleted and dropped.
                if (salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED || salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE) {
                    salesIQChat?.question = ""
                    salesIQChat?.status = SalesIQChat.STATUS_PROACTIVE
                    CursorUtility.syncConversation(salesIQChat)
                    salesIQChat?.chid?.let {
                        chatViewModel.deleteMessage(it, Message.Type.Question)
                    }
                } else {
                    CursorUtility.delete(
                        activity?.contentResolver,
                        ZohoLDContract.Conversation.CONTENT_URI,
                        "CHATID=?",
                        arrayOf(salesIQChat?.chid)
                    )
                    salesIQChat = null
                    LiveChatUtil.removeActiveChatPKID()
                }
                reloadChat()
            }
        }
    }

    /**
     * Sets up the action bar: background from the theme attribute, up navigation and title.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        val fragmentActivity = getActivity()
        if (fragmentActivity != null) {
            actionBar = (fragmentActivity as? AppCompatActivity)?.supportActionBar
        }
        toolbar = (getActivity() as? ChatActivity)?.getToolbar()
        actionBar?.let { bar ->
            if (isNotNull(getContext())) {
                bar.setBackgroundDrawable(
                    ColorDrawable(
                        ColorUtils.getColorFromAttribute(getContext(), R.attr.siq_toolbar_backgroundcolor)
                    )
                )
            }
            bar.setDisplayHomeAsUpEnabled(true)
            bar.setHomeButtonEnabled(true)
            bar.setDisplayShowTitleEnabled(true)
            bar.setHomeAsUpIndicator(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handled in lifecycleScope; only the request code is read.
        lifecycleScope.launch {
            handleActivityResult(requestCode)
        }
    }
    /**
     * Listens to the "receivelivechat" local broadcast, registered in onCreateView and
     * unregistered in onDestroyView. The "message" extra selects the action; other values are
     * ignored.
     */
    private val liveChatReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("message")) {
                // This chat only, also when the server replaced the chid it had (sent as conversation_id): the
                // chat is re-read, the screen and the view model follow a new chid, and it is reloaded.
                // A chat the operator has just accepted shows the "connected to" banner.
                "refreshchat" -> {
                    val chid = intent.getStringExtra("chid") ?: return
                    val current = salesIQChat?.chid ?: chatId ?: "temp_chid"
                    if (chid != current && intent.getStringExtra("conversation_id") != current) return
                    // Captured before the re-read, so a change to open can be detected.
                    val unattended = salesIQChat?.status.let { it != null && it != SalesIQChat.STATUS_OPEN }
                    salesIQChat = LiveChatUtil.getChat(chid)
                    if (unattended && salesIQChat?.status == SalesIQChat.STATUS_OPEN) handleConnectedToBannerVisibility(true, salesIQChat?.attenderName)
                    if (chid != current) {
                        chatId = chid
                        chatViewModel.setAndRefreshCurrentConversationData(salesIQChat?.convID ?: conversationId, chid)
                    }
                    reloadChat()
                }
                // ConversationsHelper.clearConversationsExcept deleted stored chats: if this one went, it is told and closed.
                "validate_conversation_for_deletion" -> if (salesIQChat?.chid != null && LiveChatUtil.getChat(salesIQChat?.chid) == null) handleErrorCode(Codes.INVALID_CONVERSATION_ID.code, this@ChatFragment)
                // ConnectivityNotifier: the live connection was lost or is back; the no-internet bar follows, a reconnect syncs.
                "networkstatus" -> {
                    updateHandOffOptions(chatViewModel.messagesStateFlow.value.orEmpty())
                    if (intent.getBooleanExtra("connected", false)) reloadChat()
                }
            }
        }
    }
    private var dialog: AlertDialog? = null

    /**
     * The theme may have changed; the list is refreshed after the new layout, once its width is
     * measured.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleConfigurationChange()
        chatViewHolder.parentLayout.post(Runnable {
            this@ChatFragment.refreshMessageViews()
        })
    }

    /**
     * Attachment button: builds the options dialog. Send button: trims the text, applies an edit
     * when one is active, and otherwise sends by the form and department rules.
     */
    override fun onClick(clickedView: View) {
        if (clickedView === chatViewHolder.attachmentButton) {
            if (LiveChatUtil.isFileSharingEnabled()) {
                // With no activity the builder is null, so no dialog is shown.
                val builder = if (activity != null) MobilistenAlertDialog.createBuilder(
                    (activity)!!
                ) else null
                val dialogAdapter = AttachmentOptionsAdapter()
                // Options are added in a fixed order. The screenshot option is conditional, so the
                // position given to onAttachmentOptionClick shifts by one depending on whether it was
                // added.
                if (LiveChatUtil.canShowScreenshotOption() && !ScreenshotFlags.isBlocked) {
                    dialogAdapter.addOption(
                        OptionItem(
                            getString(R.string.livechat_messages_option_takescreenshot),
                            DrawableIds.salesiq_vector_screenshot
                        )
                    )
                }
                dialogAdapter.addOption(
                    OptionItem(
                        getString(R.string.livechat_messages_option_takephoto),
                        DrawableIds.salesiq_vector_camera
                    )
                )
                if (LiveChatUtil.showFileShare()) {
                    dialogAdapter.addOption(
                        OptionItem(
                            getString(R.string.livechat_messages_option_sharefile),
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
                    onAttachmentOptionClick(dialogAdapter, position)
                }
                dialog = builder?.create()
                dialog?.show()
            }
        } else if (clickedView === chatViewHolder.sendButton) {
            UtsHelper.onSendButtonClicked(conversationId)
            var msg: String = chatViewHolder.messageEditText.getText().toString()
            // Strip leading and trailing whitespace and control characters
            var startFound = false
            var start = 0
            var end = msg.length - 1
            // Example: "  hi \n" gives start 2 and end 3, so msg becomes "hi". Whitespace-only
            // text ends empty and the send returns.
            while (start <= end) {
                val index = if (!startFound) start else end
                val c: Char = msg.get(index)
                val isBlank = c <= ' '
                if (!startFound) {
                    if (!isBlank) startFound = true else start++
                } else {
                    if (!isBlank) break else end--
                }
            }
            msg = msg.subSequence(start, end + 1).toString()
            if (msg.length == 0) {
                return
            }
            // A message being edited (showMessageAction) takes the new text; the panel closes.
            chatViewModel.currentEditMessage.value?.let { edited ->
                chatViewModel.editMessage(edited, msg)
                return onCloseMessageActionClick(chatViewHolder, clickedView)
            }
            val departmentDetails = ChatConfig.getDepartmentDetails()
            val visitorQuestionDepartment = ChatConfig.getDepartmentInfo()
            // True when neither department setting exists, or when either one has a single
            // department.
            val hasSingleAllowedDepartment =
                visitorQuestionDepartment == null && departmentDetails == null || LiveChatUtil.hasOnlySingleDepartment(
                    salesIQChat?.convID,
                    visitorQuestionDepartment
                )
                        || LiveChatUtil.hasOnlySingleDepartment(
                    salesIQChat?.convID,
                    departmentDetails
                )
            // Forms off or a single department go through sendQuestionMessage; otherwise the text
            // goes through sendEnteredText, after consent when required.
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
        // The soft keyboard is shown and the window resizes for it.
        getActivity()?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    /**
     * Rebuilds the menu: an end-chat item (id 2) for an active chat with a visitor id, or an email
     * transcript item (id 1) for a closed chat with an attender when transcripts are enabled. The
     * status bar, toolbar colour and title are applied too; errors are logged.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        try {
            val regularTypeface = AppUtils.getRegularTypeface()
            val typefaceSpan = CustomTypefaceSpan(regularTypeface)
            if (salesIQChat != null && salesIQChat?.status != SalesIQChat.STATUS_FORM && salesIQChat?.status != SalesIQChat.STATUS_PROACTIVE &&
                salesIQChat?.status != SalesIQChat.STATUS_CLOSED && salesIQChat?.status != SalesIQChat.STATUS_MISSED &&
                isValid(salesIQChat?.visitorid)
            ) {
                val title: Spannable = SpannableString(
                    getContext()?.getString(R.string.mobilisten_chat_menu_option_end)
                )
                title.setSpan(typefaceSpan, 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                menu.add(0, 2, 0, title)
            } else {
                if (isValid(salesIQChat) && salesIQChat?.status == SalesIQChat.STATUS_CLOSED) {
                    if (LiveChatUtil.getString(salesIQChat?.attenderid).isNotEmpty() &&
                        !TextUtils.isEmpty(
                            salesIQChat?.visitorid
                        ) &&
                        LiveChatUtil.isEmailTranscriptOptionEnabled() && LiveChatUtil.showEmailTranscript()
                    ) {
                        val title: Spannable = SpannableString(
                            getContext()?.getString(R.string.livechat_messages_email_title)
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
                            R.color.siq_statusbar_color
                        )
                    )
            }
            if (isValid(getContext())) {
                if (actionBar != null) {
                    actionBar?.setBackgroundDrawable(
                        ColorDrawable(
                            ColorUtils.resolveColor(
                                getContext(),
                                R.color.siq_toolbar_backgroundcolor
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

    /**
     * Gets the activity-scoped view model, registers the receiver, inflates the layout and wires
     * the input. The ids come from the arguments; a conversation with "initiate_trigger_api" calls
     * the trigger API, and a failure resets the screen to the placeholder chat.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Activity scope, so other fragments of the activity share this view model.
        chatViewModel = ViewModelProvider(requireActivity()).get(ChatViewModel::class.java)

        if (getActivity() != null) {
            // liveChatReceiver is created with the fragment. It is registered per view
            // and unregistered in onDestroyView.
            LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
                liveChatReceiver,
                IntentFilter("receivelivechat")
            )
        }
        val chatView = inflater.inflate(R.layout.siq_fragment_chat, container, false)
        chatViewHolder = ChatViewHolder(chatView)

        chatViewHolder.messageEditText?.setOnFocusChangeListener { v, hasFocus ->
            onFocusChanged(v, hasFocus)
        }
        chatViewHolder.messageEditText?.setOnClickListener { v -> onLayoutClick(v) }
        // The send button sends on click (onClick) and records while held with an empty input (onTouch); it
        // takes the touches itself, as it fills the record button that holds it.
        chatViewHolder.sendButton.setOnClickListener(this)
        chatViewHolder.sendButton.setOnTouchListener(this)

        if (getArguments() != null) {
            chatId = getArguments()?.getString("chid", null)
            conversationId = getArguments()?.getString("convID", null)
            if (conversationId == null) {
                conversationId =
                    getArguments()?.getString("acknowledgement_key", null)
            }
            departmentId = getArguments()?.getString("department_id", null)
            departmentName = getArguments()?.getString("department_name", null)
            // unreadCount lives in the companion, so every instance shares it.
            unreadCount = getArguments()?.getInt("unreadCount", 0)
            if (isNotNullOrEmpty(conversationId)) {
                if (getArguments()?.getBoolean("is_triggered_chat") == true) {
                    chatViewModel.setAndRefreshCurrentConversationData(
                        conversationId,
                        chatId ?: (conversationId ?: "trigger_temp_chid")
                    )
                }
                if (arguments?.getBoolean("initiate_trigger_api", false) == true) {
                    lifecycleScope.launch {
                        val result = chatViewModel.initiateTriggerApi(
                            conversationId!!,
                            isWidgetInteraction = isTrue(arguments?.getBoolean("is_widget_interaction", false))
                        )
                        // The error toast appears only while a bot id is waiting; the input is
                        // re-enabled and the trigger timeout cancelled on any failure.
                        if (!result.isSuccess()) {
                            val error = result.getError() as SalesIQResult.Error
                            val waitingChatDetails: WaitingChatDetails? = UtsHelper.getWaitingChatDetails(conversationId)
                            if (waitingChatDetails?.botId != null) {
                                val message: String? = error.message
                                if (isNotNullOrEmpty(message)) {
                                    MobilistenUtil.showToast(message!!)
                                } else {
                                    MobilistenUtil.showToast(R.string.mobilisten_general_failure_error)
                                }
                            }
                            chatId = "temp_chid"
                            conversationId = null
                            chatViewHolder.messageEditText?.isEnabled = true
                            chatViewHolder.messageInputLayout.setAlpha(1f)
                            coroutineJob?.cancel()
                            onMessagesLoaded(emptyList())
                        }
                    }
                }
            }
            // In order: any bot trigger wait, then the list and chat load, then the collectors and
            // chat view setup. Without arguments none of this runs.
            lifecycleScope.launch {
                waitForTriggerIfNeeded()
                loadConversation(conversationId, chatId)
                onConversationLoaded()
            }
        }
        return chatView
    }

    /**
     * Removes a leftover layout listener and marks the chat window closed. When conversations are
     * not allowed, a closed or missed chat is deleted in the application scope, which outlives the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isGlobalLayoutListening) {
            chatViewHolder.parentLayout.getViewTreeObserver()
                .removeOnGlobalLayoutListener(globalLayoutListener)
            isGlobalLayoutListening = false
        }

        AppUtils.updateChatVisibility(false, "temp_chid")
        MobilistenCoroutine.applicationScope.launch {
            if (!LiveChatUtil.isConversationAllowedFromSalesIQ()) {
                val salesIQChat: SalesIQChat? = LiveChatUtil.getChat(chatId)
                if (salesIQChat != null && salesIQChat.status == SalesIQChat.STATUS_CLOSED || salesIQChat != null && salesIQChat.status == SalesIQChat.STATUS_MISSED) {
                    CursorUtility.deleteConversation(
                        MobilistenInitProvider.applicationContext()?.getContentResolver(),
                        salesIQChat.visitorid,
                        salesIQChat.chid,
                        true,
                        false
                    )
                }
            }
        }
    }

    /**
     * Cancels the trigger timeout and unregisters the receiver that onCreateView registered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        coroutineJob?.cancel()
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(requireActivity())
                .unregisterReceiver(liveChatReceiver)
        }
    }

    /**
     * Home runs the activity's back handling. Item 2 loads the chat from the arguments if needed
     * and asks to end it; item 1 opens the transcript dialog.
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
            if (salesIQChat == null) {
                var chid: String? = null
                var convId: String? = null
                if (isValid(arguments)) {
                    chid = arguments?.getString("chid", null)
                    convId = arguments?.getString("convID", null)
                }
                salesIQChat = if (isValid(convId)) LiveChatUtil.getChatFromConvID(convId) else LiveChatUtil.getChat(chid)
            }
            if (isValid(salesIQChat)) {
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

    /**
     * Hides the keyboard, marks the chat window closed, cancels all countdowns, saves the draft
     * and clears the session state.
     */
    override fun onPause() {
        super.onPause()
        LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
        chatViewHolder.messageEditText.clearFocus()
        AppUtils.updateChatVisibility(false, "temp_chid")
        waitingCountdown?.cancel()
        countDownTimer?.cancel()
        attachmentViewHolder?.cancel()
        saveDraft()
        ChatSessionUtil.clear()
    }

    override fun onResume() {
        super.onResume()
        doOnResume()
    }

    /**
     * Each keystroke re-enables send. Without a connection the offline notice is raised; in an
     * open chat with no draft sent yet, the DraftHandler loop is started.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        updateSendButton(false)
        when {
            LiveChatAdapter.getConnectionStatus() != LiveChatAdapter.Status.CONNECTED -> ConnectivityNotifier.notifyOffline()

            isValid(salesIQChat) && (salesIQChat?.let { c->
                c.status == SalesIQChat.STATUS_OPEN && draftText.isEmpty() && isValid(draftHandler)
            } == true) -> {
                // Removing first keeps a single loop message queued.
                draftHandler?.removeMessages(0)
                draftHandler?.sendEmptyMessage(0)
            }
        }
        val lineCount = chatViewHolder.messageEditText.lineCount
        // previousLineCount holds the previous line count, and previousFirstVisiblePosition holds the first
        // visible position from the previous keystroke. The list follows the input only when its
        // height changed while the list was at position 0.
        if (previousLineCount == null || lineCount != previousLineCount) {
            if (previousFirstVisiblePosition == 0) {
                scrollToLatest()
            }
        }
        previousLineCount = lineCount
        previousFirstVisiblePosition = getFirstVisiblePosition()
    }
    var previousLineCount: Int? = null
    var previousFirstVisiblePosition: Int? = null

    /**
     * End-chat countdown tick. The colour runs from the placeholder's index to the end of the
     * formatted text, so with 30 the number and everything after it is red. The list scrolls only
     * when the banner first appears and the newest message is showing.
     */
    override fun onTick(timeLeft: Int) {
        if (salesIQChat == null || salesIQChat?.timerEndTime == 0L) return
        val shouldScroll = if (getFirstVisiblePosition() == 0) {
            chatViewHolder.endChatTimerLayout.visibility != View.VISIBLE
        } else false
        chatViewHolder.endChatTimerLayout.visibility = View.VISIBLE
        val endChatEndingMessage = resources.getString(R.string.livechat_messages_endchattimer)
        val placeholderIndex = endChatEndingMessage.indexOf("%1\$s")
        val formattedMessage = String.format(endChatEndingMessage, timeLeft.toString())
        val spannableChatEnding = SpannableString(formattedMessage)
        val context = chatViewHolder.contentLayout.context
        spannableChatEnding.setSpan(
            ForegroundColorSpan(
                ViewUtil.getColor(
                    context,
                    R.color.siq_chillie_red
                )
            ),
            placeholderIndex,
            spannableChatEnding.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        chatViewHolder.endChatTimerTextView.text = spannableChatEnding
        if (shouldScroll) {
            scrollToLatest()
        }

    }

    /**
     * Hold-to-record on the send button, only while the input is empty; with text, returning false
     * lets the click send. Down starts recording or asks for the microphone permission, move
     * slides to cancel, and up or cancel stops and sends notes of at least one second.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (!isInputEmpty) {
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
                        PermissionUtil.showPermissionSettingsDialog(
                            activity,
                            305,
                            resources.getString(R.string.livechat_permission_microphone)
                        ).setOnDismissListener { dialog -> onMicrophonePermissionDialogDismissed(this, dialog) }
                    } else {
                        recordAudioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                    // Consumed, so no recording starts until the permission is granted.
                    return true
                }
                chatViewHolder.recordingLayout.visibility=View.VISIBLE
                chatViewHolder.recordIcon.setColorFilter(
                    ColorUtils.getColor(
                        chatViewHolder.recordIcon.context,
                        R.color.siq_chat_input_active_recordiconcolor
                    ), PorterDuff.Mode.SRC_ATOP
                )
                chatViewHolder.messageInputLayout.visibility=View.INVISIBLE
                recordTouchStartX = event.rawX.toInt()
                // Sliding a quarter of the screen width cancels: 270 px on a 1080 px screen.
                recordCancelDistance = AppUtils.getScreenWidth() / 4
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
                val moveby = (recordTouchStartX - event.rawX).toInt()
                val isRtl = MobilistenUtil.isRtl()
                // The slide only follows the finger while it is dragged toward the start of the
                // screen: moveby positive, or negative in a right-to-left layout.
                if (isRtl && moveby < 0 || !isRtl && moveby > 0) {
                    chatViewHolder.recordSlideLayout.x = (-moveby).toFloat()
                    // The slide fades with distance: 135 px of 270 gives alpha 0.5, and 270 or
                    // more gives 0, which cancels.
                    val alpha: Float = (recordCancelDistance -  Math.abs(moveby)).toFloat() / recordCancelDistance
                    if (!(alpha <= 0f) && !(isValid(salesIQChat) && salesIQChat?.status == SalesIQChat.STATUS_CLOSED)) {
                        chatViewHolder.recordSlideLayout.alpha = alpha
                        return true
                    }
                    // Sliding far enough cancels the running recording
                    if(!isRecording) {
                        return true
                    }
                    try{
                        if(isValid(activity)){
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
                    // A synthetic ACTION_UP is dispatched to the record button so the release path
                    // runs.
                    val cancel: MotionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100,
                        MotionEvent.ACTION_UP,
                        0f,
                        0f,
                        0
                    )
                    chatViewHolder.recordButton.dispatchTouchEvent(cancel)
                    return true
                }
                // Moving the other way leaves the slide at rest.
                chatViewHolder.recordSlideLayout.x = 0f
                chatViewHolder.recordSlideLayout.alpha = 1f
                return true
            }
            MotionEvent.ACTION_UP -> {
                // Read before stopVoiceRecording clears it.
                val wasRecording = isRecording
                stopVoiceRecording()
                // A recording is only sent when getRecordedSeconds() is at least 1. In status 4 it is
                // discarded and the views are reset.
                if (wasRecording && getRecordedSeconds() >= 1) {
                    if (isValid(salesIQChat) && salesIQChat?.status == SalesIQChat.STATUS_CLOSED) {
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
                        ) { s: String?, uri: Uri? -> onVoiceNoteScanned(s, uri) }
                    }
                    //Finish-> Send Recording
                    val filePath = MobilistenUtil.FileHelper.getPath(fileUri)
                    val fileName = ImageUtils.getFileNameFromUri(fileUri)
                    // The upload name is the file name up to its last underscore, plus ".wav" (the recorder writes WAV).
                    // "rec_123.wav" becomes "rec.wav". With no underscore the whole name is kept:
                    // "voice.wav" becomes "voice.wav.wav".
                    var nameEnd = fileName.lastIndexOf("_")
                    if (nameEnd < 0) nameEnd = fileName.length
                    var audioName = fileName.substring(0, nameEnd)
                    audioName += ".wav"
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
                        // The note is sent with audioName as its name, the recording start as its
                        // time and isPreview true.
                        shareFile(
                            null,
                            audioFile,
                            "audio/wav",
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
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture is handled like a release, so a note held long enough is
                // still sent.
                val wasRecording = isRecording
                stopVoiceRecording()
                if (wasRecording && getRecordedSeconds() >= 1) {
                    if (isValid(salesIQChat) && salesIQChat?.status == SalesIQChat.STATUS_CLOSED) {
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
                        ) { s: String?, uri: Uri? -> onVoiceNoteScanned(s, uri) }
                    }
                    //Finish-> Send Recording
                    val filePath = MobilistenUtil.FileHelper.getPath(fileUri)
                    val fileName = ImageUtils.getFileNameFromUri(fileUri)
                    var nameEnd = fileName.lastIndexOf("_")
                    if (nameEnd < 0) nameEnd = fileName.length

                    var audioName = fileName.substring(0, nameEnd)
                    audioName += ".wav"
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
                            "audio/wav",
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
        return true
    }

    /**
     * Resends a failed message. Bot upload cards re-open the picker. A form answer in a waiting or
     * triggered chat, or in a proactive form, is resent as a visitor detail; anything else goes
     * through the view model, and a successful retry dismisses the attachment dialog.
     */
    override fun retryMessage(message: Message) {
        // "Select again" in a bot file-upload card's limit dialogs picks the files again.
        if (message.messageType == Message.Type.WidgetFileUpload) return uploadFiles()
        if ((salesIQChat?.status == SalesIQChat.STATUS_WAITING || salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED) && LiveChatUtil.isFormContextStarted()) {
            sendVisitorDetail(message.content ?: "", false, message.id.toLongValue())
        } else if (salesIQChat?.status != SalesIQChat.STATUS_FORM || !LiveChatUtil.isProActiveFormContextStarted()) {
            chatViewModel.retrySendingMessage(message) {retrySuccess->
                if(retrySuccess) showAlertDialog(false)
            }
        } else {
            sendVisitorDetail(message.content ?: "", false, message.id.toLongValue())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A failure while starting initChatView closes the chat through onBackPressed.
        runCatching {
            initChatView()
        }.onFailure {
            onBackPressed()
        }
    }

    fun setupGlobalLayoutListener() {
        // The flag keeps the listener from being added twice.
        if (!isGlobalLayoutListening) {
            chatViewHolder.parentLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            isGlobalLayoutListening = true
        }
    }

    /**
     * Shows the advertise badge for an active chat, or for no chat, when allowed, with its link
     * handler, and scrolls to the newest message; otherwise hides it.
     */
    fun updateAdvertiseBadge(){
        if (salesIQChat != null && salesIQChat?.status != SalesIQChat.STATUS_CLOSED && salesIQChat?.status != SalesIQChat.STATUS_MISSED && LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.advertiseBadgeLayout.visibility = View.VISIBLE
            chatViewHolder.advertiseBadgeLink.setOnClickListener { this.onMobilistenLinkClick(it)  }
            if (isValid(chatViewHolder.parentLayout)) {

                scrollToLatest()
            }
        } else if (salesIQChat == null && LiveChatUtil.canShowAdvertiseBadge()) {
            chatViewHolder.advertiseBadgeLayout.visibility = View.VISIBLE
            chatViewHolder.advertiseBadgeLink.setOnClickListener { this.onPoweredByClick(it) }
            if (isValid(chatViewHolder.parentLayout)) {
                scrollToLatest()
            }
        } else {
            chatViewHolder.advertiseBadgeLayout.hide()
        }
    }

    /**
     * Shows the settings dialog with code 301 when a rationale applies; otherwise requests the
     * permission, whose result goes to onCameraPermissionResult.
     */
    fun openCameraPermission() {
        if (activity != null) {
            if (PermissionUtil.shouldShowRationale(
                    Manifest.permission.CAMERA
                )
            ) {
                PermissionUtil.showPermissionSettingsDialog(
                    activity, 301,
                    activity?.getString(R.string.livechat_permission_camera)
                ).setOnDismissListener { dialog ->
                    onCameraPermissionDialogDismissed(this, dialog)
                }
            } else {
                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }

    }

    /**
     * Opens one of a card's images; position indexes the card's elements.
     */
    override fun showBotCardImage(message: Message,position: Int){
        runCatching {
            LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            val cardImageIntent=Intent(context, ViewBotCardImageActivity::class.java)
            cardImageIntent.putExtra("IMAGEDNAME", TextFormatter.getInstance().formatText(message.displayName).toString())
            cardImageIntent.putExtra("IMAGETIME", message.serverTime)
            cardImageIntent.putExtra("IMAGEID", message.id)
            val cardElement=message.meta?.displayCard?.elements?.get(position)
            cardImageIntent.putExtra("IMAGEURI",cardElement?.image)
            cardImageIntent.putExtra("position",position)
            cardImageIntent.putExtra("id",cardElement?.id)
            startActivity(cardImageIntent)
        }.onFailure {
            LiveChatUtil.log(it)
        }
    }
    private var isReplyCloseListenerSet = false
    private val cameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onCameraPermissionResult(it) }
    private val recordAudioPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onRecordAudioPermissionResult(it) }

    /**
     * Opens the panel for a reply or an edit. Reply stores the message's unique id and shows its
     * sender, preview and a type icon; edit stores the message and puts its content in the input.
     * A closed panel is animated open; an open one only loads the message image.
     */
    override fun showMessageAction(data: MessageActionsBottomSheet.MessageOperationData) {
        val holder = chatViewHolder

        val action = data.action
        // The text typed before the first action is kept, so switching from one edit to another
        // still restores it.
        if (chatViewModel.currentEditMessage.value == null) {
            chatViewModel.originalMessageContent.value = chatViewHolder.messageEditText.text.toString()
        }
        val baseMessage = data.message
        // The close listener is set once per fragment.
        if (isReplyCloseListenerSet.not()) {
            holder.closeButton.setOnClickListener { view ->
                onReplyCancelClick(holder, this, view)
            }
            isReplyCloseListenerSet = true
        }

        val replyLayout = holder.replyContainer

        if (isValid(baseMessage)) {
            if (activity != null) {
                when (action) {
                    MessageAction.Reply -> {
                        chatViewModel.currentEditMessage.value = null
                        chatViewModel.replyMessageUId.value = baseMessage.uniqueID

                        holder.titleView.text = if (LiveChatUtil.showVisitorName()) {
                            TextFormatter.getInstance().formatName(
                                baseMessage.displayName,
                                holder.titleView.textSize - AppUtils.dpToPx(4f)
                            )
                        } else {
                            // A sender containing "$", or no sender at all, is shown as the
                            // visitor.
                            if (baseMessage.sender?.contains("$") != false) requireActivity().getString(
                                R.string.livechat_messages_you
                            ) else TextFormatter.getInstance().formatName(
                                baseMessage.displayName,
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
                                        ColorUtils.getColor(context, R.color.siq_text_tertiary_color)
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
                            getString(R.string.mobilisten_message_status_edit)

                        holder.previewView.text = MessageTextUtils.buildPreview(
                            baseMessage,
                            holder.previewView.textSize
                        )
                        val inputEdittext = holder.messageEditText
                        inputEdittext.setText(baseMessage.content)
                        inputEdittext.setSelection(inputEdittext.length())

                    }
                }
            }
        } else holder.previewContainer.visibility = View.VISIBLE
        replyLayout.elevation = AppUtils.dpToPx(1f).toFloat()

        // Height 0 means the panel is closed, so it is measured and animated open.
        if (replyPanelHeight == 0f) {
            ViewVisibilityUtil.hide(holder.inputBar)
            val parentWidth = (replyLayout.parent as ViewGroup).width
            // Measured with an unbounded height to learn its natural height.
            replyLayout.measure(
                View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val lp = replyLayout.layoutParams
            lp.height = 0
            replyLayout.layoutParams = lp
            val expandedHeight =
                replyLayout.measuredHeight

            // Re-measure at an exact zero height so the measured size matches the collapsed layout
            // params before the animation starts; the natural height is already kept in
            // expandedHeight.
            replyLayout.measure(
                View.MeasureSpec.makeMeasureSpec(
                    (replyLayout.parent as ViewGroup).width,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
            )

            val collapsedLayoutParams = replyLayout.layoutParams
            collapsedLayoutParams.height = 0
            replyLayout.layoutParams = collapsedLayoutParams

            if (action == MessageAction.Reply || action == MessageAction.Edit) {
                holder.messageEditText.requestFocus()
                // The keyboard is forced visible for the reply or edit.
                activity?.window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                )

                val imm =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(
                    holder.messageEditText,
                    0
                )
            }
            // Read before the panel grows, so each frame can keep the newest message in view.
            val startVisiblePos = getFirstVisiblePosition()
            scrollToBottomIfNeeded()

            // Animate from 1dp to the measured height
            val animator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("height", AppUtils.dpToPx(1f), expandedHeight)
            ).apply {
                duration = 120
                addUpdateListener { anim ->
                    animateHeightStep(
                        replyLayout,
                        startVisiblePos,
                        this@ChatFragment,
                        expandedHeight,
                        holder,
                        anim
                    )
                }
                addListener(ReplyPanelAnimatorListener(replyLayout, startVisiblePos, this@ChatFragment, baseMessage, holder))
            }
            animator.start()
        } else loadMessageActionImage(baseMessage, holder)

    }

    /**
     * Consent dialog for a text. The link span starts where "learn more" begins: message.length
     * minus its length.
     */
    fun showChatConsentDialog(
        text: String,
        onAccept: DialogInterface.OnClickListener
    ) {
        var message = SpannableString(getString(R.string.livechat_gdpr_chatconsent))
        val learnmore: String = getString(R.string.livechat_gdpr_learnmore)
        val chatConsentPolicyURL: String? = LiveChatUtil.getChatConsentPolicyUrl()

        if (!TextUtils.isEmpty(chatConsentPolicyURL)) {
            message = SpannableString("$message $learnmore")
            message.setSpan(
                chatConsentPolicyURL.let { ChatConsentClickableSpan(it, this@ChatFragment) },
                message.length - learnmore.length,
                message.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            message.setSpan(
                ForegroundColorSpan(ColorUtils.getAccentColor(activity)),
                message.length - learnmore.length,
                message.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Decline and cancel both pass text to the draft handlers; accept is handed to onAccept alone.
        MobilistenAlertDialog.showDialog(
            context = getContext(),
            title = getString(R.string.livechat_gdpr_chatconsent_title),
            message = message,
            positiveButtonText = getString(R.string.livechat_gdpr_chatconsent_accept),
            positiveButtonClickListener = onAccept,
            negativeButtonText = getString(R.string.livechat_gdpr_chatconsent_decline),
            negativeButtonClickListener = DialogInterface.OnClickListener { di, which ->
                onRestoreDraft(
                    text,
                    di,
                    which
                )
            },
            negativeButtonTextColor = ColorUtils.getColor(
                getContext(),
                R.color.siq_chillie_red
            ),
            onCancelListener = DialogInterface.OnCancelListener { di ->
                onDraftDismissed(
                    text,
                    di
                )
            }
        )
    }

    fun updateOfflineMessageLayout() {
        // The offline message is shown only while the chat is open (status 2 and 7, and 4 when
        // conversations are enabled, hide it), chat is available and no queue layout is shown
        if (((LiveChatUtil.isConversationEnabled() && (salesIQChat == null || (salesIQChat != null && salesIQChat?.status != SalesIQChat.STATUS_OPEN && salesIQChat?.status != SalesIQChat.STATUS_FORM && salesIQChat?.status != SalesIQChat.STATUS_CLOSED))) || (LiveChatUtil.isConversationEnabled()
                .not() && (salesIQChat == null || (salesIQChat != null && salesIQChat?.status != SalesIQChat.STATUS_OPEN && salesIQChat?.status != SalesIQChat.STATUS_FORM)))) && LiveChatUtil.getEmbedStatus().not() && ChatStateUtils.isChatAvailable() && (salesIQChat == null || (salesIQChat != null && salesIQChat?.canShowQueueLayout()?.not() != false))
        ) {
            chatViewHolder.queueTextView.isVisible = true
            chatViewHolder.queueTextView.text =
                context?.let { LiveChatUtil.getOfflineMessage(it) }
        } else {
            chatViewHolder.queueTextView.isVisible = false
        }
    }

    /**
     * Picks the title by state: an ended chat shows "#visitid | question", for example "#42 |
     * Help"; a form running for a placeholder, triggered or proactive chat shows the
     * waiting-details subtitle; a waiting chat without attender shows the flow's waiting message;
     * an attender name is used when no SDK title is set; otherwise updateTitle.
     */
    fun setTitle() {
        if (chatViewHolder.chatStatusView.isVisible && (salesIQChat?.status == SalesIQChat.STATUS_MISSED || salesIQChat?.status == SalesIQChat.STATUS_CLOSED)) {
            //Waiting
            val title = TextFormatter.getInstance().formatText(LiveChatUtil.unescapeHtml(salesIQChat?.question))
            val mainTitle: String = if (isValid(salesIQChat?.visitid) && salesIQChat != null && salesIQChat?.visitid != null && salesIQChat?.visitid?.isNotEmpty() == true) {
                "#" + salesIQChat?.visitid + " | " + title
            } else {
                title.toString()
            }

            actionBar?.title = mainTitle
        } else if (LiveChatUtil.isFormContextStarted() && isValid(salesIQChat) && (salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED || salesIQChat?.status == SalesIQChat.STATUS_WAITING) && (salesIQChat?.chid == "temp_chid" || (salesIQChat?.isTriggeredChat == true) || (salesIQChat?.chid.equals(AppUtils.getSharedPreferences()?.getString("proactive_chid", ""), ignoreCase = true) && LiveChatUtil.isProActiveFormContextStarted()))) {
            actionBar?.setSubtitle(R.string.livechat_conversation_subtitle_waiting_details)
        } else if (isValid(salesIQChat) && ((salesIQChat?.status == SalesIQChat.STATUS_WAITING || salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED) && (salesIQChat?.attenderEmail == null || (isValid(salesIQChat?.attenderEmail) && salesIQChat?.attenderEmail?.length == 0)) && (salesIQChat?.chid != "temp_chid" && salesIQChat?.isTriggeredChat != true))) {
            actionBar?.title = chatViewModel.getStatusMessage(salesIQChat?.chid,
                GetFlowMessageUseCase.Type.WaitingMessage
            )
        } else if ((ZohoSalesIQ.Chat.getTitle().isNullOrEmpty()) && isValid(salesIQChat) && (salesIQChat?.attenderName != null) && (salesIQChat?.attenderName.orEmpty().isNotEmpty())) {
            actionBar?.title = TextFormatter.getInstance().formatText(toDisplayName(salesIQChat?.attenderName.orEmpty()))
        } else {
            updateTitle()
        }
    }

    /**
     * Starts sending the message of the chat with the selected department's name.
     *
     * @param department Selected department
     * @param chatId Chat ID
     */
    override fun onDepartmentSelectedForChat(department: Department, chatId: String) {
        if (AppUtils.isNetworkAvailable()) {
            // Get the chat object
            salesIQChat = LiveChatUtil.getChat(chatId)
            
            // Fallback to temp_chid if not found
            if (salesIQChat == null) {
                salesIQChat = LiveChatUtil.getChat("temp_chid")
            }
            
            // Fallback to the stored chatId or trigger_temp_chid
            if (salesIQChat == null) {
                salesIQChat = LiveChatUtil.getChat(this.chatId ?: "trigger_temp_chid")
            }
            // The chat starts in the chosen department.
            salesIQChat?.deptid = department.id
            salesIQChat?.departmentName = department.name
            CursorUtility.syncConversation(salesIQChat)
            
            // Create task with the department name
            val task = MessageSendTask(
                salesIQChat,
                LiveChatUtil.getAVUID(),
                department.name,
                deviceTimeZone()
            )
            // The fragment receives the task's result as its listener.
            task.setListener(this)
            task.start()
            updateQueueLayout()
        } else {
            Toast.makeText(
                getContext(),
                R.string.livechat_common_nointernet,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
    private var lastUpdatedTime = 0L
    private val messageScrollDataHelper: MessageScrollDataHelper = MessageScrollDataHelper()
    private var selectedMessage: Message? = null
    private var pendingMessage: String? = null

    /**
     * Updates the input area for the chat's state. Ended chats hide the input and may offer
     * reopen; others show the input, disabled while shouldDisableInput says so, with a hint for
     * pending bot actions or input cards. The attach button and footer follow.
     */
    fun refreshBottomView() {

        if (salesIQChat?.status == SalesIQChat.STATUS_OPEN && salesIQChat?.isBotAttender != true) {
            // The swipe helper is anchored to the actions layout only for a human attender in an
            // open chat.
            messageHelper.setAnchorView(chatViewHolder.actionsLayout)
        } else {
            messageHelper.setAnchorView(null)
        }


        if (isNotNull(salesIQChat) && (salesIQChat?.status == SalesIQChat.STATUS_CLOSED || salesIQChat?.status == SalesIQChat.STATUS_MISSED)) {
            if (isAtBottom) {
                chatViewHolder.messageInputLayout.visibility = View.GONE
                chatViewHolder.infoLayout.visibility = View.GONE
                chatViewHolder.messageEditText.removeTextChangedListener(this)
                chatViewHolder.messageEditText.setOnEditorActionListener(null)
                LiveChatUtil.hideKeyboard(
                    chatViewHolder.messageInputLayout
                )
            }

            // Reopen is offered only when enabled, multiple chats are not restricted and a session
            // is active.
            chatViewModel.isMultipleChatRestrictedAsync {
                val reopenEnabled = LiveChatUtil.isReopenEnabled()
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
            // Set so that a later end of the chat hides the input.
            isAtBottom = true

            chatViewHolder.reopenLayout.visibility = View.GONE
            // While recording, the input stays as the recording left it.
            if (!isRecording) {
                with(chatViewHolder) {
                    inputLayout.visibility = View.VISIBLE
                    infoLayout.visibility = View.GONE
                    inputContainer.visibility = View.VISIBLE
                }
            }

            if (shouldDisableInput()) {
                LiveChatUtil.hideKeyboard(
                    chatViewHolder.messageInputLayout
                )
                with(chatViewHolder.inputContainer) {
                    alpha = 0.38f
                }
                with(chatViewHolder.messageEditText) {
                    removeTextChangedListener(this@ChatFragment)
                    setOnEditorActionListener(null)
                    isEnabled = false
                }
                updateSendButton(true)
                chatViewModel.getLastOperatorMessage { lastMessage ->
                    if (isNotNull(lastMessage?.meta) && "pending".equals(
                            lastMessage?.meta?.action,
                            ignoreCase = true
                        )
                    ) {
                        resetInputView()
                        chatViewHolder.messageEditText.setText("")
                        chatViewHolder.messageEditText.setHint(R.string.livechat_bot_action_pending_wait)
                    } else if (isNotNull(lastMessage?.meta?.inputCard) && isNotNull(lastMessage?.meta?.inputCard?.type)) {
                        resetInputView()
                        chatViewHolder.messageEditText.setText("")
                        chatViewHolder.messageEditText.setHint(R.string.livechat_bot_input_hint)
                    }

                    updateAttachButtonState()
                }

            } else {
                // While a bot trigger is awaited the input stays off, even though
                // shouldDisableInput allowed it.
                val waitingChatDetails = UtsHelper.getWaitingChatDetails(conversationId)
                if (waitingChatDetails?.botId == null) {
                    with(chatViewHolder.inputContainer) {
                        alpha = 1.0f
                    }
                    chatViewHolder.messageEditText.isEnabled = true
                } else {
                    chatViewHolder.messageEditText?.isEnabled = false
                    chatViewHolder.inputContainer?.alpha = 0.38f
                }

                with(chatViewHolder.messageEditText) {
                    addTextChangedListener(this@ChatFragment)
                    setOnEditorActionListener { v, actionId, event ->
                        onMessageEditorAction(
                            this@ChatFragment,
                            v,
                            actionId,
                            event
                        )
                    }
                }


                if (isNotNull(salesIQChat) && salesIQChat?.status != SalesIQChat.STATUS_CLOSED && salesIQChat?.draft?.isNotEmpty() == true && (chatViewModel.replyMessageUId.value.isNullOrEmpty()) && (chatViewModel.currentEditMessage.value?.uniqueID.isNullOrEmpty())) {
                    setInputText(chatViewHolder.messageEditText, salesIQChat?.draft)
                }
                chatViewHolder.messageEditText.setHint(R.string.livechat_message_input_hint)
                updateSendButton(false)
            }

            updateAttachButtonState()
            updateFooter()
        }
    }

    override fun onCancelMessageTransfer(chatId: String, messageId: String) {
        chatViewModel.cancelMessageTransfer(chatId, messageId)
    }

    /**
     * Email transcript dialog prefilled with the visitor's email. The positive action is replaced
     * so the dialog only closes on a valid address.
     */
    fun onEmailTranscriptClick() {
        val dialogBuilder = context?.let { MobilistenAlertDialog.createBuilder(it) }
        val inputLayout = LinearLayout(activity)
        inputLayout.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val input = EditText(activity)
        input.typeface = AppUtils.getRegularTypeface()
        val dialogBoxLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialogBoxLayoutParams.setMargins(
            AppUtils.dpToPx(16f), AppUtils.dpToPx(16f), AppUtils.dpToPx(16f), 0
        )
        input.layoutParams = dialogBoxLayoutParams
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
        dialog?.let { MobilistenAlertDialog.setPositiveButtonAction(it, EmailTranscriptClickHandler(input, it)) }
        dialog?.setOnShowListener { onInputDialogShown(dialog, inputLayout, input) }
        dialog?.show()
    }

    /**
     * Re-applies everything that depends on the chat and syncs its messages; called after the chat
     * changes.
     */
    fun reloadChat() {
        AppUtils.updateOpenedChat(
            AppUtils.isChatWindowOpen(),
            if (isNotNull(salesIQChat)) salesIQChat?.chid else (chatId ?: "temp_chid"))
        messagesAdapter?.updateChat(salesIQChat)
        refreshBottomView()
        updateQueueLayout()
        updateAttachButtonState()
        setTitle()
        updateOfflineMessageLayout()
        syncMessages()

    }

    /**
     * Acts only on the current chat. An invalid conversation id deletes the stored conversation;
     * any code is handed to handleErrorCode on the UI thread.
     */
    fun onChatError(chid: String?, errorCode: Int) {
        if (isNotNull(salesIQChat) && salesIQChat?.chid == chid) {
            if (errorCode == SalesIQConstants.Error.Codes.INVALID_CONVERSATION_ID.code) {
                CursorUtility.deleteConversation(
                    ZohoLiveChat.getApplicationManager()?.context?.contentResolver,
                    LiveChatUtil.getString(salesIQChat?.visitorid),
                    chid,
                    true,
                    false
                )
            }
            activity?.runOnUiThread {
                handleErrorCode(
                    errorCode,
                    this
                )
            }
        }
    }

    override fun onSuggestionSelected(
        suggestionsLayout: View,
        message: String,
        type: Message.Type?,
        value: String?,
        recId: String?
    ): Boolean {
        // A responded message is built only if at least one of type, value or recId is given.
        val respondedMessage = if (type != null || value != null || recId != null) {
            Message.RespondedMessage(type, value, recId)
        } else {
            null
        }
        // Returns true only when an open chat sent the reply; proactive and triggered chats keep
        // the suggestions view pending and return false.
        return if (salesIQChat != null) {
            if (chatViewHolder.messageEditText != null) {
                LiveChatUtil.hideKeyboard(
                    chatViewHolder.messageEditText
                )
            }
            if (salesIQChat?.status == SalesIQChat.STATUS_OPEN) {
                sendReplyMessage(
                    message,
                    respondedMessage
                )
                return true
            } else if (salesIQChat?.status == SalesIQChat.STATUS_PROACTIVE || salesIQChat?.status == SalesIQChat.STATUS_TRIGGERED) {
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
                            setSpan(
                                ChatConsentClickableSpan(policyUrl, this@ChatFragment),
                                chatConsentText.length + 1,
                                length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            setSpan(
                                ForegroundColorSpan(ColorUtils.getAccentColor(activity)),
                                chatConsentText.length + 1,
                                length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } else chatConsentText
                    // Accept goes through onRespondedMessageConfirmed; decline only closes the
                    // dialog.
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
    private var fromNotification = false

    // While the banner is already shown only its text is refreshed; otherwise it is shown for a few seconds.
    fun handleConnectedToBannerVisibility(showBanner: Boolean, attenderName: String?) {
        lifecycleScope.launch {
            // isConnectedBannerShown is true only while the banner is on screen, so a second call during that
            // time updates the text without restarting the animation.
            if (this@ChatFragment.isConnectedBannerShown) {
                val attenderName = attenderName ?: salesIQChat?.attenderName
                if (attenderName != null) {
                    chatViewHolder.setConnectedBannerText(
                        withContext(Dispatchers.Default) {
                            return@withContext buildBannerMessage(attenderName)
                        }
                    )
                }
            } else {
                if (!showBanner) {
                    chatViewHolder.connectedBannerLayout.visibility = View.GONE
                } else {
                    val connectedBannerLayout = chatViewHolder.connectedBannerLayout
                    (attenderName ?: salesIQChat?.attenderName)?.let { attender ->
                        chatViewHolder.setConnectedBannerText(
                            withContext(Dispatchers.Default) {
                                return@withContext buildBannerMessage(attender)
                            }
                        )
                    }
                    isConnectedBannerShown = true
                    connectedBannerLayout.visibility = View.VISIBLE
                    bannerShowAnimation?.let {
                        connectedBannerLayout.startAnimation(it)
                    }
                    // Shown for 4000 ms, then hidden after the 300 ms fade.
                    delay(4000)
                    bannerHideAnimation?.let {
                        connectedBannerLayout.startAnimation(it)
                    }
                    delay(300)
                    connectedBannerLayout.visibility = View.GONE
                    isConnectedBannerShown = false
                }
            }
        }
    }

    /**
     * Loads messages older than the given message's server time, for a chat with a visitor id or
     * in STATUS_FORM.
     */
    override fun loadMoreMessages(message: Message) {
        if (isNotNull(salesIQChat?.visitorid) || salesIQChat?.status == SalesIQChat.STATUS_FORM) {
            chatViewModel.syncMessagesTranscript(
                salesIQChat?.convID,
                salesIQChat?.visitorid,
                salesIQChat!!.chid,
                salesIQChat?.rchatid,
                message.serverTime,
                isAtLeast = salesIQChat?.status == SalesIQChat.STATUS_FORM,
                messageSyncType = SyncMessagesTranscriptUseCase.MessageSyncType.LoadMore
            )
        }
    }

    /**
     * Sends "-" as a skip answer with form meta, timed one millisecond after now. Offline only
     * shows a toast.
     */
    override fun sendSkipAction() {
        var skipMessage: Message? = null
        if (!AppUtils.isNetworkAvailable()) {
            Toast.makeText(context, R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
        } else {
            if (isNotNull(chatViewHolder.messageEditText)) {
                LiveChatUtil.hideKeyboard(chatViewHolder.messageEditText)
            }
            salesIQChat?.draft = ""
            salesIQChat?.lastmsgtime = TimeUtils.getCurrentTimeMillis()
            CursorUtility.syncConversation(salesIQChat)
            chatViewHolder.messageEditText.setText("")

            skipMessage = createLocalMessage(
                salesIQChat,
                "-",
                (TimeUtils.getCurrentTimeMillis() + 1),
                status = Message.Status.Sent
            )?.copy(
                meta = fromJsonObject(
                    gson,
                    JsonObject().apply {
                        addProperty("form_msg", true)
                    },
                    Message.Meta::class.java
                )
            )

            if (isNotNull(skipMessage)) {
                chatViewModel.addMessageAsync(skipMessage, getFirstVisiblePosition() == 0)

                val messageSendTask = MessageSendTask(
                    salesIQChat, LiveChatUtil.getAVUID(), "-",
                    skipMessage.id
                )
                val params = Hashtable<String, String?>()
                params["type"] = "skip"
                params["value"] = "-"
                messageSendTask.setParams(params)
                messageSendTask.setListener(this)
                messageSendTask.start()
            }

        }
    }

    /**
     * Does nothing once no time is left.
     */
    fun startCountDownTimer(startTime: Long, durationInSec: Int) {
        // Example: 30 seconds left gives a countdown of 30000 ms ticking each second.
        if (LiveChatUtil.getTimeRemaining(startTime, durationInSec) > 0) {
            if (isNotNull(countDownTimer)) {
                countDownTimer?.cancel()
            }
            countDownTimer = ChatCountDownTimer(LiveChatUtil.getTimeRemaining(startTime, durationInSec) * 1000, 1000)
            countDownTimer?.setListener(this)
            countDownTimer?.start()
        }
    }

    /**
     * Shows the hand-off bar when, in an open bot chat with the network up, the newest message is
     * a bot message that is not a typing indicator and allows hand-off. The no-internet bar is
     * updated as well.
     */
    fun updateHandOffOptions(messages: List<Message>) {
        isBotHandOffAvailable = false

        if (salesIQChat?.status == SalesIQChat.STATUS_OPEN && salesIQChat?.isBotAttender == true) {
            val latestMessage = messages.firstOrNull()
            val message = latestMessage?.takeIf { it.isTyping == null && it.isBot && isNotNull(it.meta) && it.meta?.canHandOff == true }

            message?.let {
                isBotHandOffAvailable = true
                it.meta?.handOffConfiguration?.let { config ->
                    handOffText = config.text
                    handOffAcknowledgement = config.acknowledgement
                }
            }
        }

        if (AppUtils.isNetworkAvailable()) {
            chatViewHolder.noInternetView.visibility = View.GONE
        } else {
            chatViewHolder.noInternetView.visibility = View.VISIBLE
        }

        if (isBotHandOffAvailable && AppUtils.isNetworkAvailable()) {
            chatViewHolder.handOffLayout.visibility = View.VISIBLE
            if (!handOffText.isNullOrEmpty()) {
                chatViewHolder.handOffTextView.text = handOffText
            }
            if (!handOffAcknowledgement.isNullOrEmpty()) {
                chatViewHolder.handOffAcknowledgementTextView.text = handOffAcknowledgement
            }
            chatViewHolder.handOffButton.setOnClickListener { onHandOffClicked(this) }
        } else {
            chatViewHolder.handOffLayout.visibility = View.GONE
        }
    }

    /**
     * Bot uploads are capped at 10485760 bytes, other uploads at 50000000 bytes.
     */
    fun showFileSizeLimitDialog(isBotChat: Boolean, onClickListener: DialogInterface.OnClickListener) {
        activity?.let { context ->
            MobilistenAlertDialog.showDialog(
                context,
                message = if (isBotChat) getString(
                    R.string.mobilisten_bot_file_upload_size_limit_exceeded,
                    formatFileSize(10485760L)
                ) else getString(
                    R.string.mobilisten_file_upload_size_limit_exceeded,
                    formatFileSize(50000000L)
                ),
                positiveButtonText = getString(R.string.mobilisten_file_upload_dialog_error_select_text),
                positiveButtonClickListener = onClickListener,
                negativeButtonText = getString(R.string.mobilisten_file_upload_dialog_error_cancel_text)
            )
        }
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Clears reply origins at the newest message, completes pending jumps, toggles the
     * scroll-to-bottom button and loads older messages near the top.
     */
    inner class MessageScrollListener : RecyclerView.OnScrollListener() {
        var lastVisiblePosition = 0
        var itemCount = 0
        var childCount = 0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val firstVisibleItemPosition = getFirstVisiblePosition()
            if(firstVisibleItemPosition == 0){
                messageScrollDataHelper.clearScrollData()
                if(isCameraOpen){
                    if(recyclerView.childCount>0) {
                        val firstView: View = recyclerView.getChildAt(0)
                        if (firstView.height > recyclerView.height) {
                            // When the item at position 0 is taller than the list, this scrolls by
                            // the excess once, and clearing isCameraOpen keeps it from repeating.
                            recyclerView.scrollBy(0, firstView.height - recyclerView.height)
                        }
                    }
                    isCameraOpen = false
                }
            }
            if(isFileAttaching && replyMode) {
                chatViewHolder.messageEditText.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
                replyMode = false
                isFileAttaching = false
            }
            pendingScrollPosition?.let {
                var lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition()
                if(lastVisibleItem == RecyclerView.NO_POSITION) lastVisibleItem = null
                // With no fully visible item the last partly visible one is used, and 0 if none.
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
                // pendingScrollPosition stops further checks.
                if(pendingScrollPosition?.let{ visibleRange.contains(it) } == true){
                    ViewVisibilityUtil.hide(messageLoadingView)
                    pendingScrollPosition = null
                }else if(lastVisibleItem == pendingScrollPosition){
                    ViewVisibilityUtil.hide(messageLoadingView)
                    pendingScrollPosition = null
                }
            }

            // The scroll-to-bottom button appears only when the list has items and position 0 is
            // off screen, and even then only while isScrollToBottomEnabled is set.
            if (messagesAdapter?.itemCount.isGreaterThan(0) && firstVisibleItemPosition.orZero() > 0) {
                if(isScrollToBottomEnabled){
                    isAtLatestMessage = false
                    chatViewHolder.scrollToBottomButton.show()
                }
            } else {
                isAtLatestMessage = true
                chatViewHolder.scrollToBottomButton.hide()
            }
            if (chatViewModel.isMessagesReceivedAfterFirstApi) {
                itemCount = (layoutManager?.itemCount).orZero()
                childCount = (layoutManager?.childCount).orZero()
                lastVisiblePosition = (layoutManager?.findLastVisibleItemPosition()).orZero()
                // The message with the smallest server time is the oldest.
                val oldestMessage = (chatViewModel.messagesStateFlow.value)?.sortedByDescending { it.serverTime }?.lastOrNull()
                // Loads older messages once the list is scrolled to its top end
                if (chatViewModel.messagesSyncDataStateFlow.value.isAllMessagesReceivedFromTop() == false
                    && (isNotNull(salesIQChat?.visitorid) || salesIQChat?.status==SalesIQChat.STATUS_FORM)
                    && (lastVisiblePosition == (itemCount - 1) ||
                    lastVisiblePosition == (itemCount - 10)) &&
                    ((isNotNull(oldestMessage?.serverTime) && ((oldestMessage?.sequenceId ?: -1L) == -1L || (oldestMessage?.sequenceId ?: -1L) > 1L)) || isTopSyncLocalOnly.not())
                ) {
                    chatViewModel.syncMessagesTranscript(
                        salesIQChat?.convID, salesIQChat?.visitorid, salesIQChat?.chid!!, salesIQChat?.rchatid,
                        anchorTime = oldestMessage?.serverTime,
                        highlightMessage = salesIQChat?.status==SalesIQChat.STATUS_FORM,
                        isToHitApi = isTopSyncLocalOnly.not(),
                        type = SyncMessagesTranscriptUseCase.MessageSyncType.Top
                    )
                    // isScrollSuppressed is set after every top-sync request issued from here.
                    isScrollSuppressed = true
                }
            }
        }
    }

    /**
     * Recording timer loop on the main looper. The label shows time since the start as m:ss.SS, so
     * 65300 ms shows "1:05.300".
     */
    inner class TimerHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            // Each tick reschedules itself 100 ms later, so elapsedTicks counts 100 ms ticks,
            // not seconds, and the limit checked against maxRecordingTicks is in tenths of a second.
            if (elapsedTicks <= maxRecordingTicks && isRecordingTimerRunning) {
                // UTC keeps the time zone offset out of the elapsed time.
                val tz: TimeZone = TimeZone.getTimeZone("UTC")
                val df: DateFormat = SimpleDateFormat("m:ss.SS", Locale.getDefault())
                df.timeZone = tz
                val elapsedText: String = df.format(Date(System.currentTimeMillis() - recordingStartTime))
                chatViewHolder.timerText.text = elapsedText
                elapsedTicks++
                recordingTimerHandler?.sendEmptyMessageDelayed(0, 100)
            }
            try {
                // Releases the record button once the limit is reached
                if (elapsedTicks >= maxRecordingTicks) {
                    val motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0
                    )
                    chatViewHolder.recordButton.dispatchTouchEvent(motionEvent)
                }
            }catch (ex:Exception){LiveChatUtil.log(ex)}
        }
    }

    /**
     * Draft loop: every 3000 ms it sends the typed text as a draft if it changed. With no chat it
     * only reschedules. Text equal to the last sent draft ignoring case, or to the stored draft,
     * or typed during an edit, is not sent.
     */
    inner class DraftHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            if (salesIQChat == null) {
                sendEmptyMessageDelayed(0, 3000)
                return
            }
            val text: String = chatViewHolder.messageEditText.text.toString().trim()
            if (!draftText.equals(text, ignoreCase = true) && chatViewModel.currentEditMessage.value == null && text != salesIQChat?.draft?.trim()) {
                SendMessageRequest(salesIQChat?.visitorid, text, LiveChatUtil.getSID(), salesIQChat?.chid).execute()
                draftText = text
            }
            sendEmptyMessageDelayed(0, 3000)
        }
    }


    /**
     * Anchors the reply swipe helper to the list and the actions layout (see refreshBottomView and
     * initializeRecyclerViewAction). The companion's `getHelper(fragment)` reads this.
     */
    private val messageHelper: MessageHelper by lazy { MessageHelper() }

    private val gson: Gson by lazy { Gson() }

    /**
     * The one bottom sheet that showMessageActions fills with the chat and message before each show.
     */
    private val messageActionsBottomSheet: MessageActionsBottomSheet by lazy { MessageActionsBottomSheet() }

    // Played on the "connected to" banner in handleConnectedToBannerVisibility; the hide delay there
    // (300 ms) waits for the fade out.
    private val bannerShowAnimation: Animation? by lazy { AnimationUtils.loadAnimation(context, android.R.anim.fade_in) }
    private val bannerHideAnimation: Animation? by lazy { AnimationUtils.loadAnimation(context, android.R.anim.fade_out) }

    /**
     * The "loading messages" indicator shown while scrollToMessage syncs up to a message that is not
     * loaded yet; the scroll listener hides it once the target is on screen.
     */
    private val messageLoadingView: View
        get() = chatViewHolder.parentLayout.findViewById(ViewIds.layout_message_loading_dialog)

    /**
     * Height of the reply/edit panel. 0 means the panel is shut, so showMessageAction animates it open;
     * otherwise the new action is applied to the open panel.
     */
    private val replyPanelHeight: Float
        get() = chatViewHolder.replyContainer.height.toFloat()

    // Gates the scroll-to-bottom button in the scroll listener; the button is offered by default.
    private var isScrollToBottomEnabled = true

    // Set by the scroll listener: false while the list is scrolled away from the newest message.
    private var isAtLatestMessage = true

    // While true, the top sync from the scroll listener reads the local store only (isToHitApi = false).
    private var isTopSyncLocalOnly = false

    // Recording limit in TimerHandler ticks of 100 ms: 1200 ticks is two minutes.
    private val maxRecordingTicks = 1200

    /**
     * Picks up a photo that was taken while the chat was away (PendingImage) and uploads it.
     */
    private fun loadPendingInfo() {
        sendPendingImage()
    }

    /**
     * Runs on IO from doOnResume. The saved draft of an open chat is sent once, the same request the
     * DraftHandler makes for typed text.
     */
    private fun sendPendingDraft() {
        val draft = salesIQChat?.draft
        if (salesIQChat?.status == SalesIQChat.STATUS_OPEN && !draft.isNullOrEmpty()) {
            SendMessageRequest(salesIQChat?.visitorid, draft, LiveChatUtil.getSID(), salesIQChat?.chid).execute()
        }
    }

    /**
     * Runs on IO from doOnResume. Same startup fetch as initializeChatView: only when the config asks
     * for it and neither conversations nor articles load it.
     */
    private fun fetchDepartments() {
        if (DepartmentUtils.shouldFetchConfig() && !LiveChatUtil.isConversationEnabled() && !LiveChatUtil.isArticlesEnabled()) {
            ChatStartupThread(LiveChatUtil.getAppID()).start()
        }
    }

    /**
     * Everything reloadChat refreshes except the message sync, which a resume does not need.
     */
    private fun refreshUi() {
        setTitle()
        updateOfflineMessageLayout()
        updateAttachButtonState()
        activity?.invalidateOptionsMenu()
    }

    /**
     * The end-chat countdown of an open chat (status 2). Its ticks reach onTick, which shows the
     * end-chat timer banner.
     */
    private fun startEndChatTimer(timerStartTime: Long, timerEndTime: Long) {
        startCountDownTimer(timerStartTime, LiveChatUtil.getInteger(timerEndTime))
    }

    /**
     * Runs on IO from initChatView. A conversation id takes priority over the chat id, as in
     * initializeRecyclerView.
     */
    private fun loadChatForInit(): SalesIQChat? {
        return if (isNotNull(conversationId)) LiveChatUtil.getChatFromConvID(conversationId) else LiveChatUtil.getChat(chatId)
    }

    private suspend fun loadConversation(convId: String?, chatId: String?) {
        // The list and chat load are both done by initializeRecyclerView.
        initializeRecyclerView(convId, chatId)
    }

    /**
     * Runs after loadConversation: the view model flows are collected and the chat view is set up for
     * the loaded chat.
     */
    private suspend fun onConversationLoaded() {
        collectDataFromViewModel()
        initializeChatView()
        // The chat is loaded on IO: when the screen was resumed before it arrived, the resume work (timers, draft) runs now.
        if (isResumed) doOnResume()
    }

    /**
     * Typed text of an open chat goes out through the DraftHandler (started from onTextChanged).
     */
    private fun initTypingStatus() {
        draftHandler = DraftHandler()
    }

    /**
     * The chat tab is showing: it is flagged visible and the newest unread message is read.
     */
    private fun onChatTab() {
        AppUtils.setChatVisible(true)
        readMessageInServerIfPossible()
    }

    /**
     * Receives every list from messagesStateFlow. The hand-off bar and the input state depend on the
     * newest message, so both are refreshed with the list.
     */
    private fun onMessagesLoaded(messages: List<Message>) {
        // An empty list's first layout would start at its oldest message (reversed and stacked from
        // the end), so the list that gets its first messages opens on the newest.
        if (!hasMessages()) scrollToLatest()
        messagesAdapter?.updateMessages(messages)
        hideLoadingView()
        updateHandOffOptions(messages)
        refreshBottomView()
        readMessageInServerIfPossible()
    }

    /**
     * The question passed in the arguments, or else the chat's own question.
     */
    private fun loadQuestion(): String? {
        return arguments?.getString("question", null) ?: salesIQChat?.question
    }

    /**
     * The question could not be sent because the connection is down; it is not queued.
     */
    private fun onConnectionFailed() {
        MobilistenUtil.showToast(R.string.livechat_common_nointernet, Toast.LENGTH_SHORT)
    }

    /**
     * With forms on and several departments, the question goes in as entered text, as onClick does
     * for the send button.
     */
    private fun showPreChatForm(question: String) {
        sendEnteredText(question)
    }

    /**
     * The list is laid out in reverse, so position 0 is the newest message.
     */
    fun scrollToLatest() {
        layoutManager?.scrollToPosition(0)
    }

    /**
     * Scrolls to the message, or to the newest message when there is none, then runs the callback.
     */
    private fun scrollToPosition(recyclerView: RecyclerView, message: Message?, callback: (() -> Unit)?) {
        // Without a message the target is position 0, the newest.
        val position = message?.let { chatViewModel.getMessagePositionUID(it.uniqueID) } ?: 0
        doSmoothLandingScroll(recyclerView, position, null, true) { callback?.invoke() }
    }

    /**
     * A first scroll glides to the position. After older messages were synced in, targetOffset holds
     * the previous item count: the list first jumps to where the old items ended, then glides the rest.
     * The callback runs once the list has stopped.
     */
    private suspend fun smoothLandingScroll(recyclerView: RecyclerView, position: Int, firstScroll: Boolean, callback: () -> Unit, targetOffset: Int?) {
        if (!firstScroll && targetOffset != null) {
            recyclerView.scrollToPosition(targetOffset)
        }
        recyclerView.smoothScrollToPosition(position)
        // Polls every 50 ms until the list is idle: a scroll lasting 300 ms gives about six polls
        // before the callback runs.
        do {
            delay(50)
        } while (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE)
        callback()
    }

    private fun getMessagesCount(): Int {
        return messagesAdapter?.itemCount.orZero()
    }

    /**
     * Marks the message that a reply jump is looking for, once the sync has loaded it.
     */
    private fun setReplyTarget(message: Message) {
        highlightedMessage = message
    }

    /**
     * The cursor goes after the text, as when an edit is started.
     */
    private fun setInputText(editText: EditText, text: String?) {
        editText.setText(text)
        editText.setSelection(editText.length())
    }

    /**
     * Disabled input dims the send button to 0.38, as the attach icon is dimmed. The same button sends
     * on click (onClick) and records on touch while the input is empty (onTouch).
     */
    private fun updateSendButton(isDisabled: Boolean) {
        chatViewHolder.sendButton.isEnabled = !isDisabled
        chatViewHolder.sendButton.alpha = if (isDisabled) 0.38f else 1.0f
    }

    private fun focusAndShowKeyboard(input: EditText) {
        // Focus first, so the keyboard opens on this field.
        input.requestFocus()
        LiveChatUtil.showKeyboard(input)
    }

    private fun setInputOptionsEnabled(enabled: Boolean) {
        chatViewHolder.inputActionsLayout.isEnabled = enabled
        // Disabled input actions are dimmed to 0.38.
        chatViewHolder.inputActionsLayout.alpha = if (enabled) 1.0f else 0.38f
    }

    private fun updateInputActions() {
        updateAttachButtonState()
        updateSendButton(false)
    }

    /**
     * Input is being disabled (refreshBottomView), so a reply or edit in progress is dropped with it.
     */
    private fun resetInputView() {
        chatViewModel.resetMessageActionState()
        hideMessageActionView()
    }

    private fun resetChatViewTransform() {
        resetInputLayout()
    }

    /**
     * The chat was ended or closed; the reopen button brings the input back, and the question typed
     * next goes through the reopen branch of sendQuestionMessage (status 3 or 4).
     */
    private fun reopenChat() {
        chatViewHolder.reopenLayout.visibility = View.GONE
        setupChatInput()
    }

    // The footer holds the advertise badge.
    private fun updateFooter() {
        updateAdvertiseBadge()
    }

    private fun getSessionActive(): Boolean {
        return isNotNull(SessionUtil.getActiveSession())
    }

    /**
     * The reply input takes focus; showMessageAction has opened the panel for this reply id.
     */
    private fun onReplyRequested(uID: String) {
        focusAndShowKeyboard(chatViewHolder.messageEditText)
    }

    /**
     * Sends a chat's question. A chat the server already knows (isExistingChat) gets it as a message;
     * a new chat, or an ended one given its reopen question, is started as a conversation, which
     * carries the question stored for it.
     */
    fun sendMessage(chat: SalesIQChat?, message: Message?, isExistingChat: Boolean) {
        // A reopen question is never sent as a plain message, even for a known chat; it always
        // starts the conversation.
        if (isExistingChat && message?.messageType != Message.Type.ReopenQuestion) {
            sendMessageToChat(chat, message)
        } else if (chat != null) {
            startConversation(chat)
        }
    }

    // A suggestion sent with no responded message: the text is a plain question.
    private fun sendMessage(question: String) {
        sendQuestionWithId(question)
    }

    /**
     * Same reset as the reopen branch of sendQuestionMessage: the old attender and feedback go, and the
     * chat is back in status 1 before the reopen question is sent.
     */
    private fun prepareChatReopen() {
        hideLoadingView()
        salesIQChat?.draft = ""
        salesIQChat?.attenderName = ""
        salesIQChat?.attenderEmail = ""
        salesIQChat?.attenderid = ""
        salesIQChat?.attenderImgkey = ""
        salesIQChat?.status = SalesIQChat.STATUS_WAITING
        CursorUtility.syncConversation(salesIQChat)
        salesIQChat?.chid?.let { chatViewModel.deleteMessage(it, Message.Type.Feedback) }
    }

    // No chat yet: a new one is created around the text (with the form, when one is running).
    private fun sendTextToNewChat(text: String?) {
        sendQuestion(text, null)
    }

    // Status 7 (a proactive chat waiting for its form): the text answers the proactive form.
    private fun sendTextToProactiveChat(text: String?) {
        handleProactiveReplyMessage(text, null)
    }

    // Status 6 (missed, waiting for a department): the text goes in as the chat's new question.
    private fun sendTextToWaitingChat(text: String?) {
        sendQuestionWithId(text.orEmpty())
    }

    private fun startChat(
        chat: SalesIQChat?,
        question: String?,
        consentConfig: Int,
        isAvailable: Boolean,
        respondedMessage: Message.RespondedMessage?
    ) {
        // A null question is sent as empty text.
        sendQuestionWithConsent(chat, question.orEmpty(), consentConfig, isAvailable, respondedMessage)
    }

    /**
     * Accept button of the consent dialog in sendQuestionWithConsent. The chat held back until consent
     * is stored, then the question goes the way it goes without a dialog.
     */
    private fun onSendQuestionConfirmed(
        question: Message?,
        heldChat: SalesIQChat,
        chat: SalesIQChat?,
        isDepartmentAvailable: Boolean,
        dialog: DialogInterface,
        which: Int
    ) {
        // The order matters: consent is saved before the held chat is stored, and the message is
        // stored before it is sent.
        saveGdprConsent()
        CursorUtility.syncConversation(heldChat)
        chatViewModel.addMessageBlocking(question)
        updateQueueLayout()
        if (chat != null) {
            if (!isDepartmentAvailable && LiveChatUtil.getChatWaitingTime() > 0L) {
                leaveMissedConversation(chat.chid)
            } else {
                sendMessage(chat, question, false)
            }
        }
    }

    private fun onEditTextRestored(text: String, dialog: DialogInterface, which: Int) {
        onRestoreDraft(text, dialog, which)
    }

    private fun onEditTextDismissed(text: String, dialog: DialogInterface) {
        onDraftDismissed(text, dialog)
    }

    private fun resendRequest(chat: SalesIQChat?, message: Message?, fromChat: Boolean) {
        // Consent given or not needed: the conversation starts after the form flow.
        startNewConversationAfterForm(chat, message, fromChat)
    }

    // No consent needed: the proactive question goes out directly.
    private fun initiateChat(chat: SalesIQChat?) {
        sendProactiveQuestion(chat)
    }

    // The queue countdown ran out; the banner waits for the next position update. The end-chat
    // countdown of an open chat ran out: the chat ends on the server, and its answer ends it here.
    override fun onTimerFinish() {
        chatViewHolder.queueLayout.visibility = View.GONE
        if (salesIQChat?.status == SalesIQChat.STATUS_OPEN && salesIQChat?.timerEndTime != 0L) {
            chatViewHolder.endChatTimerLayout.visibility = View.GONE
            EndChatTask(salesIQChat?.visitorid, false).execute()
        }
    }

    // The chat left the queue (setupChatInput): banner and countdown both stop.
    private fun onQueueEnded() {
        chatViewHolder.queueLayout.visibility = View.GONE
        countDownTimer?.cancel()
    }

    /**
     * Takes the picture when the camera may be used, otherwise asks for the permission first.
     */
    private fun openCamera() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture()
        } else {
            openCameraPermission()
        }
    }

    // The pending view was hidden by the caller; it is no longer pending.
    private fun clearPendingState() {
        pendingView = null
    }

    /**
     * A file already on disk is used as it is; a stream is copied into the cache under a timestamped
     * name, as onFilePickResult does.
     */
    private fun resolveSharedFile(file: File?, stream: InputStream?, fileName: String?, timestamp: Long): File? {
        return file ?: ImageUtils.writeFileToCacheDirectory(stream, ImageUtils.getFileName(fileName, timestamp))
    }

    /**
     * The operator asked for the SDK logs (onRequestLog): they are sent into this chat as a text file.
     */
    private fun shareLogs(logs: String?) {
        // The logs become logs_<ms>.txt, for example logs_1000.txt, sent as text/plain with their
        // byte length.
        val time = TimeUtils.getCurrentTimeMillis()
        val bytes = logs.orEmpty().toByteArray()
        shareFile(bytes.inputStream(), null, "text/plain", bytes.size.toLong(), "logs_$time.txt", time)
    }

    // MediaScannerConnection callback for a recorded voice note; the note itself is sent by onTouch.
    private fun onVoiceNoteScanned(path: String?, uri: Uri?) {
        LiveChatUtil.log("Voice note scanned: $path")
    }

    /**
     * Shuts the panel at once. onMessageActionLayoutHeightUpdate is not used for this: its
     * first-frame guard would hide the input actions again while the panel closes.
     */
    private fun hideMessageActionView() {
        val layout = chatViewHolder.replyContainer
        val params = layout.layoutParams
        params.height = 0
        layout.layoutParams = params
        onMessageActionLayoutCollapsed()
    }

    // showMessageAction hid the input bar when the panel opened; it comes back once the panel is shut.
    private fun onMessageActionLayoutCollapsed() {
        ViewVisibilityUtil.show(chatViewHolder.inputBar)
    }

    // The panel's elevation marks it as raised over the input (1dp once opened, 0 when closed).
    private fun getMessageActionElevation(): Float {
        return chatViewHolder.replyContainer.elevation
    }

    private fun setMessageActionElevation(elevation: Float) {
        chatViewHolder.replyContainer.elevation = elevation
    }

    private fun showEmailTranscriptDialog() {
        onEmailTranscriptClick()
    }

    // OK of the form alert: sending stays blocked until the form is done.
    private fun onFormAlertConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun showAlertDialog(show: Boolean) {
        // dialog is the attachment options dialog built in onClick.
        if (show) dialog?.show() else dialog?.dismiss()
    }

    /**
     * Back from a screen opened for a result. 301 is the camera permission screen: the picture is
     * taken once the permission has been granted there.
     */
    private fun handleActivityResult(requestCode: Int) {
        if (requestCode == 301 && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture()
        }
    }

    /**
     * The theme may have changed with the configuration: the divider follows the theme as in
     * initializeChatView, and the menu and toolbar colours are rebuilt.
     */
    private fun handleConfigurationChange() {
        if (ColorUtils.getThemeName(chatViewHolder.rootView.context).equals("DARK", ignoreCase = true)) {
            chatViewHolder.dividerView.visibility = View.GONE
        } else {
            chatViewHolder.dividerView.visibility = View.VISIBLE
        }
        activity?.invalidateOptionsMenu()
    }

    private fun getRootDecorView(): View? {
        return getActivityRootView()
    }

    // Whether the keyboard inset is already showing on the decor view.
    private fun isKeyboardInsetVisible(): Boolean {
        return isInsetVisible()
    }

    /**
     * Fallback title when no status-specific title applies (setTitle): the title set through the SDK,
     * else the department name.
     */
    private fun updateTitle() {
        actionBar?.title = ZohoSalesIQ.Chat.getTitle().takeUnless { it.isNullOrEmpty() } ?: departmentName
    }

    /**
     * Same bottom sync as initializeRecyclerView, for a chat the server knows (visitor id, or status 7).
     */
    private fun syncMessages() {
        if ((salesIQChat?.visitorid).isValueNotBlank() || salesIQChat?.status == SalesIQChat.STATUS_FORM) {
            chatViewModel.syncMessagesTranscript(
                convID = salesIQChat?.convID,
                visitorId = salesIQChat?.visitorid,
                chatId = salesIQChat!!.chid,
                rchatId = salesIQChat?.rchatid,
                highlightMessage = salesIQChat?.status == SalesIQChat.STATUS_FORM,
                isInitialSync = false,
                syncType = SyncMessagesTranscriptUseCase.MessageSyncType.Bottom
            )
        }
    }

    /**
     * Text of the "connected to" banner: the attender's display name, formatted as in setTitle.
     * Built on Dispatchers.Default.
     */
    private fun buildBannerMessage(attenderName: String): CharSequence {
        return TextFormatter.getInstance().formatText(toDisplayName(attenderName))
    }



    /**
     * The "learn more" link of the consent dialogs: opens the consent policy page.
     */
    class ChatConsentClickableSpan(private val url: String?, fragment: ChatFragment) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (url != null) {
                LiveChatUtil.openUrl(url)
            }
        }
    }

    /**
     * End of the panel opening in showMessageAction: the list is kept on its newest message if it was
     * there, and the action is applied to the open panel.
     */
    private class ReplyPanelAnimatorListener(
        layout: ViewGroup,
        private val startVisiblePos: Int,
        private val fragment: ChatFragment,
        private val message: Message,
        private val holder: ChatViewHolder
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (startVisiblePos == 0) {
                fragment.scrollToLatest()
            }
            loadMessageActionImage(message, holder)
        }
    }

    /**
     * Positive button of the email transcript dialog. The dialog stays open on an invalid address
     * (onEmailEntered shows the toast) so it can be corrected.
     */
    private inner class EmailTranscriptClickHandler(private val input: EditText, private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            onEmailEntered(input)
            // The same check as onEmailEntered, so the dialog closes only when the confirmation
            // was shown.
            if (Patterns.EMAIL_ADDRESS.matcher(input.text.toString().trim()).find()) {
                dialog.dismiss()
            }
        }
    }


    companion object {
        /**
         * Away from the newest message it scrolls there; at the newest message it removes the
         * layout listener. Either way isFileAttaching is set.
         */
        fun onRecyclerViewLaidOut(fragment: ChatFragment) {
            LiveChatUtil.log("OnGlobalLayoutListener of recyclerView")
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

        /**
         * End chat confirmed. Offline, a toast shows and the dialog stays. The session is
         * destroyed first when end-session is enabled; a waiting chat uses EndWaitingChatTask and
         * others EndChatTask.
         */
        fun onEndChatConfirmed(fragment: ChatFragment, dialog: DialogInterface, which: Int) {
            if (AppUtils.isNetworkAvailable()) {
                if (isNotNull(fragment.salesIQChat)) {
                    if (ChatConfig.isEnableEndSession) {
                        ApplicationManager.destroySession()
                    }
                    // A waiting chat (status 1) ends through EndWaitingChatTask. Every other status uses
                    // EndChatTask.
                    if (fragment.salesIQChat?.status == SalesIQChat.STATUS_WAITING) {
                        EndWaitingChatTask().execute(fragment.salesIQChat?.visitorid)
                    } else {
                        EndChatTask(fragment.salesIQChat?.visitorid, false).execute()
                    }
                }
                fragment.activity?.invalidateOptionsMenu()
                dialog.dismiss()
            } else {
                Toast.makeText(ApplicationManager.getApplication(), R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show()
            }
        }

        fun getCountDownTimer(fragment: ChatFragment): ChatCountDownTimer? {
            return fragment.countDownTimer
        }

        fun setInitialized(fragment: ChatFragment, value: Boolean) {
            fragment.isInitialized = value
        }

        /**
         * Consent accepted for a bot reply: consent saved, then a plain question or a response is
         * sent and the queue banner updated.
         */
        fun onReplyConfirmed(fragment: ChatFragment, data: Message.RespondedMessage?, text: String, dialog: DialogInterface?, which: Int) {
            fragment.saveGdprConsent()
            if (data == null) {
                fragment.sendQuestionWithId(text, null)
            } else {
                fragment.sendResponse(text, data)
            }
            fragment.updateQueueLayout()
        }

        fun onDraftDialogDismissed(fragment: ChatFragment, text: String, dialog: DialogInterface?) {
            // Consent dismissed: the text returns to the input unless a suggestions view is
            // pending.
            if (fragment.pendingView == null) {
                fragment.setInputText(fragment.chatViewHolder.messageEditText, text)
            }
        }

        fun isReplyMode(fragment: ChatFragment): Boolean {
            return fragment.replyMode
        }

        fun setLastMessage(fragment: ChatFragment, message: Message?) {
            fragment.lastMessage = message
        }

        fun getHelper(fragment: ChatFragment): MessageHelper {
            return fragment.messageHelper
        }

        fun restoreDraftText(fragment: ChatFragment, editText: EditText, draft: String?) {
            fragment.setInputText(editText, draft)
        }

        fun getScrollPosition(fragment: ChatFragment): Int? {
            return fragment.pendingScrollPosition
        }

        fun setScrollPosition(fragment: ChatFragment, position: Int?) {
            fragment.pendingScrollPosition = position
        }

        /**
         * Only a bound MessagesBaseViewHolder at that position is highlighted; an off-screen
         * position does nothing.
         */
        fun refreshHolderAt(fragment: ChatFragment, position: Int) {
            (fragment.chatViewHolder.chatRecyclerView.findViewHolderForAdapterPosition(position) as? MessagesBaseViewHolder)?.highlight(position)
        }

        fun getScrollDataHelper(fragment: ChatFragment): MessageScrollDataHelper {
            return fragment.messageScrollDataHelper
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

        /**
         * Consent accepted for the initial question: consent saved and the question sent by the
         * form rules.
         */
        fun onSendConfirmed(fragment: ChatFragment, hasSingleDepartment: Boolean, text: String?, dialog: DialogInterface?, which: Int) {
            ViewUtils.hideKeyboard(fragment.pendingView)
            fragment.saveGdprConsent()
            // The hasSingleDepartment argument only matters when forms are enabled globally. Otherwise
            // the text is always sent as a question.
            if (LiveChatUtil.isFormEnabled()) {
                if (hasSingleDepartment) {
                    fragment.sendQuestionMessage(text)
                } else {
                    fragment.sendEnteredText(text)
                }
            } else {
                fragment.sendQuestionMessage(text)
            }
        }

        fun onRecyclerMeasured(fragment: ChatFragment) {
            MessagesAdapter.setRecyclerViewWidth((fragment.chatViewHolder.chatRecyclerView).measuredWidth)
        }

        /**
         * Extensions without a known type are dropped: ["pdf", "zzz"] gives ["application/pdf"].
         */
        private fun getMimeTypes(extensions: List<String>): Array<String> {
            val mimeTypes = ArrayList<String>()
            for (extension in extensions) {
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                if (mimeType != null) {
                    mimeTypes.add(mimeType)
                }
            }
            return mimeTypes.toTypedArray()
        }

        // Shows the message's local file, display card or card image, else its blurred preview
        private fun loadMessageActionImage(message: Message?, holder: ChatViewHolder) {
            // A non-empty local file is loaded first, then the display card image, then the card
            // data image.
            val imageSource: Any? = message?.extras?.localFilePath?.let { File(it) }?.takeIf { it.length() > 0L }
                ?: message?.meta?.displayCard?.image
                ?: message?.meta?.cardData?.value?.image
            if (imageSource != null) {
                val requestListener = object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        ViewVisibilityUtil.show(holder.messageActionImageView)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        ViewVisibilityUtil.hide(holder.messageActionImageView)
                        // Returning true keeps Glide from applying its own failure handling to the
                        // target; the image view is hidden instead.
                        return true
                    }
                }
                ImageLoader.loadImage(
                    holder.messageActionImageView,
                    imageSource,
                    requestListener = requestListener,
                    placeholder = null
                )
            } else {
                val blurImage = message?.attachment?.blurImage
                if (isNotNullOrEmpty(blurImage)) {
                    // The blur preview is a Base64 image decoded into a bitmap.
                    val bytes = Base64.decode(message?.attachment?.blurImage, Base64.DEFAULT)
                    val bitmapReference: Reference<Bitmap> =
                        WeakReference(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    holder.messageActionImageView.setImageBitmap(bitmapReference.get())
                    ViewVisibilityUtil.show(holder.messageActionImageView)
                } else {
                    ViewVisibilityUtil.hide(holder.messageActionImageView)
                }
            }
        }

        /**
         * Colours the send button and opens the keyboard 80 ms later, once the dialog is laid out.
         */
        @JvmStatic
        private fun ChatFragment.onInputDialogShown(
            dialog: AlertDialog,
            linearLayout: LinearLayout,
            input: EditText
        ) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ColorUtils.getColor(context, R.color.colorAccent)
            )
            linearLayout.postDelayed({ focusAndShowKeyboard(input) }, 80)
        }

        /**
         * Result of the multi-select picker for a bot upload card. The count must fit the card's
         * limits, and each file must be within 10485760 bytes and have a path. Each valid file is
         * copied to the cache and turned into an attachment message, and they are sent as one
         * message only if every file passed.
         */
        @JvmStatic
        private fun ChatFragment.onFilePickResult(result: ActivityResult) {
            val message = lastMessage
            // Only a successful pick while the newest message is an upload card is handled.
            if (result.resultCode != Activity.RESULT_OK || message == null || message.messageType != Message.Type.WidgetFileUpload) return

            // Collect the picked URIs, preserving order: a multi-select returns ClipData,
            // a single picker result returns data.data.
            val uris: List<Uri?> = if (result.data?.clipData != null) {
                (0 until result.data!!.clipData!!.itemCount).map { result.data!!.clipData!!.getItemAt(it).uri }
            } else {
                if (result.data?.data == null) {
                    MobilistenUtil.showToast(R.string.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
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
            // dialog. A maximum of -1 (unset) sets no limit.
            if (minLimit > count || (maxLimit != -1 && count > maxLimit)) {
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
            uris.forEachIndexed { index, uri ->
                try {
                    val size = getFileSize(uri!!)
                    // 10 MB
                    if (size > 10485760L) {
                        // Each oversized file shows the size dialog, whose select button picks
                        // again.
                        showFileSizeLimitDialog(true) { dialog, _ ->
                            dialog?.dismiss()
                            retryMessage(message)
                        }
                        allValid = false
                        return@forEachIndexed
                    }
                    if (uri.path == null) {
                        MobilistenUtil.showToast(R.string.mobilisten_file_uri_error, Toast.LENGTH_SHORT)
                        allValid = false
                        return@forEachIndexed
                    }
                    val stream = openInputStream(uri)
                    val rawName = ImageUtils.getFileNameFromUri(uri)
                    val file = ImageUtils.writeFileToCacheDirectory(stream, ImageUtils.getFileName(rawName, batchTime + index))
                    // A failed cache copy throws here and marks the batch invalid in the catch.
                    tempFiles.add(file!!)
                    val mimeType = context?.contentResolver?.getType(uri)
                    createAttachmentMessage(file, mimeType, size, rawName, batchTime + index)?.let { messages.add(it) }
                } catch (e: Throwable) {
                    LiveChatUtil.log(e)
                    allValid = false
                }
            }

            salesIQChat?.let { salesIQChat ->
                if (allValid && isNotNull(salesIQChat.chid) && isNotNull(salesIQChat.visitorid) && isNotNull(salesIQChat.rchatid)) {
                    // Every message carries the ids of the whole batch.
                    val ids = messages.map { it.id }
                    chatViewModel.sendAllAsSingleMessage(
                        salesIQChat.convID,
                        salesIQChat.chid,
                        salesIQChat.visitorid!!,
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

        /**
         * A valid address asks for confirmation, and change re-opens the transcript dialog; an
         * invalid one shows a toast.
         */
        @JvmStatic
        private fun ChatFragment.onEmailEntered(input: EditText) {
            LiveChatUtil.hideKeyboard(input)
            val emailID = input.text.toString()
            if (emailID.trim().isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(emailID.trim()).find()) {
                MobilistenAlertDialog.showDialog(context,
                    message = getString(R.string.livechat_gdpr_emailconfirm, emailID),
                    positiveButtonText = getString(R.string.livechat_gdpr_emailconfirm_send),
                    positiveButtonClickListener = { _, _ ->
                        onEmailConfirmed(emailID)
                    },
                    negativeButtonText = getString(R.string.livechat_gdpr_emailconfirm_change),
                    negativeButtonClickListener = { _, _ ->
                        showEmailTranscriptDialog()
                    })
            } else {
                Toast.makeText(context, R.string.livechat_messages_email_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Sends the transcript request for the address; error codes go to onChatError.
         */
        @JvmStatic
        private fun ChatFragment.onEmailConfirmed(emailID: String) {
            val list = ArrayList<String>()
            list.add(emailID)
            EmailVerificationTask(salesIQChat?.chid, salesIQChat?.visitorid, list) { chid, code, _ ->
                onChatError(chid, code)
            }.start()
        }

        /**
         * Only the invalid conversation id code has a message: the chat is marked closed, and the
         * alert's button or its dismissal finishes the activity. Other codes show nothing.
         */
        @JvmStatic
        private fun ChatFragment.showChatErrorDialog(code: Int) {
            var message = ""
            var buttonText = ""
            if (code == Codes.INVALID_CONVERSATION_ID.code) {
                message = getString(R.string.mobilisten_conversation_deleted)
                buttonText = getString(R.string.mobilisten_common_okay)
                salesIQChat?.status = SalesIQChat.STATUS_CLOSED
            }
            if (message.isNotEmpty() && buttonText.isNotEmpty()) {
                if (isNotNull(view)) {
                    LiveChatUtil.hideKeyboard(view)
                }
                showAlert(message, buttonText, { _, _ ->
                    activity?.finish()
                }, {
                    activity?.finish()
                })
            }
        }

        /**
         * Granted takes the picture; refused with a rationale shows a toast, otherwise the
         * settings dialog with code 305.
         */
        @JvmStatic
        private fun ChatFragment.onCameraPermissionResult(isGranted: Boolean?) {
            if (isGranted!!) {
                takePicture()
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                MobilistenUtil.showToast(R.string.mobilisten_permission_camera_denied, Toast.LENGTH_SHORT)
            } else {
                PermissionUtil.showPermissionSettingsDialog(activity, 305, resources.getString(R.string.livechat_permission_camera))
            }
        }

        /**
         * Preference key of the proactive question's time, written in handleProactiveReplyMessage
         * and read in sendProactiveQuestion.
         */
        private const val PREF_PROACTIVE_QUESTION_TIME = "proactive_question_time"

        /**
         * Static, so the last value set by any instance is what all instances see.
         */
        @JvmField
        var unreadCount: Int? = null

        // The helpers below take the fragment as a parameter, as their callers pass it.

        // Feeds every message list to the fragment (collectDataFromViewModel).
        fun messagesStateCollector(fragment: ChatFragment): suspend (List<Message>?) -> Unit = { messages ->
            // The newest message (position 0), which a bot file-upload card's picked files answer.
            setLastMessage(fragment, messages?.firstOrNull())
            fragment.onMessagesLoaded(messages.orEmpty())
        }

        /**
         * A finished sync: the loading view goes, and the list follows the newest message unless the
         * sync was asked for by the fragment itself (isScrollSuppressed, set after the initial and top
         * syncs), which leaves the position alone once.
         */
        fun <T> messagesSyncDataStateCollector(fragment: ChatFragment): suspend (T) -> Unit = {
            fragment.hideLoadingView()
            if (fragment.isScrollSuppressed) {
                fragment.isScrollSuppressed = false
            } else if (fragment.getFirstVisiblePosition() == 0) {
                fragment.scrollToLatest()
            }
        }

        // Upload and download progress is drawn by the message rows, so they are rebound.
        fun <T> messageDataTransferProgressStateCollector(fragment: ChatFragment): suspend (T) -> Unit = {
            fragment.messagesAdapter?.notifyDataSetChanged()
        }

        // Runs from the layout posted in updateQueueLayout; a list that was on its newest message stays there.
        fun onQueueLayoutPosted(wasAtBottom: Boolean, fragment: ChatFragment) {
            if (wasAtBottom) {
                fragment.scrollToLatest()
            }
        }

        fun onMessageEditorAction(fragment: ChatFragment, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Editor action from the input, forwarded to onEditorAction.
            return fragment.onEditorAction(view, actionId, event)
        }

        // The department is offline and a waiting time is set: the chat is left as missed, as in continueChat.
        fun showChatWaitingTime(fragment: ChatFragment, chid: String?) {
            fragment.leaveMissedConversation(chid)
        }

        // initChat picks the only department itself, or shows the department list.
        fun showDepartmentSelection(fragment: ChatFragment, isTriggeredChat: Boolean) {
            fragment.initChat(fragment.salesIQChat, fragment.salesIQChat?.question, null)
        }

        fun continueConversation(fragment: ChatFragment, chat: SalesIQChat) {
            // A chat without a chid does not continue.
            chat.chid?.let { fragment.continueChat(it) }
        }

        fun onChatConsentAccepted(fragment: ChatFragment, chat: SalesIQChat?, dialog: DialogInterface, which: Int) {
            fragment.onChatSelected(chat)
        }

        // Declined: nothing is sent, and the question goes back into the input.
        fun onChatConsentDeclined(chat: SalesIQChat?, fragment: ChatFragment, dialog: DialogInterface, which: Int) {
            fragment.setInputText(fragment.chatViewHolder.messageEditText, chat?.question)
        }

        // OK of the card-number warning: the text is sent with its card numbers masked.
        fun onSendMaskedConfirmed(fragment: ChatFragment, text: String?, dialog: DialogInterface, which: Int) {
            fragment.sendTextMessage(LiveChatUtil.maskCreditCardNumbers(text), true)
        }

        // Cancel of the card-number warning: nothing is sent and the text is back for editing.
        fun onSendMaskedRetry(fragment: ChatFragment, text: String?, dialog: DialogInterface, which: Int) {
            fragment.setInputText(fragment.chatViewHolder.messageEditText, text)
        }

        fun onSendTextConfirmed(fragment: ChatFragment, text: String?, dialog: DialogInterface, which: Int) {
            onSendMaskedConfirmed(fragment, text, dialog, which)
        }

        fun onCreditCardMaskCancelled(fragment: ChatFragment, text: String?, dialog: DialogInterface, which: Int) {
            onSendMaskedRetry(fragment, text, dialog, which)
        }

        // FileUploader result; onChatError acts only on this chat and on the codes it knows.
        fun onFileUploaded(fragment: ChatFragment, chid: String?, responseCode: Int, message: String?) {
            fragment.onChatError(chid, responseCode)
        }

        /**
         * The chat keeps clear of the keyboard and the navigation bar, whichever is taller.
         */
        fun onApplyWindowInsets(fragment: ChatFragment, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // The bottom padding is the larger of the keyboard and navigation bar insets: an 800
            // px keyboard over a 48 px bar gives 800.
            val bottom = insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars()).bottom
            with(fragment.chatViewHolder.parentLayout) {
                setPadding(paddingLeft, paddingTop, paddingRight, bottom)
            }
            return insets
        }

        fun onResendConfirmed(fragment: ChatFragment, chat: SalesIQChat?, message: Message?, fromChat: Boolean, dialog: DialogInterface, which: Int) {
            fragment.saveGdprConsent()
            fragment.resendRequest(chat, message, fromChat)
        }

        // The launcher that takePicture starts the camera with.
        fun getActivityResultLauncher(fragment: ChatFragment): ActivityResultLauncher<Intent> {
            return fragment.activityResultLauncher
        }

        // takePicture failed for want of the camera permission: it is asked for.
        fun onCameraPermissionMissing(fragment: ChatFragment) {
            fragment.openCameraPermission()
        }

        // Runs on IO from onBackPressed; the count goes to LiveChatUtil.updateBadgeListener.
        fun computeBadgeCount(count: Ref.IntRef, fragment: ChatFragment) {
            count.element = LiveChatUtil.getBadgeCount()
        }

        // Replies are enabled: the swipe-to-reply helper is attached to the list.
        fun initializeRecyclerViewAction(fragment: ChatFragment) {
            fragment.messageHelper.setRecyclerView(fragment.chatViewHolder.chatRecyclerView)
        }

        /**
         * Same steps as a picked file in onFilePickResult: the file is resolved into the cache, turned
         * into one attachment message and sent through the view model.
         */
        suspend fun shareFileSuspend(
            file: File?,
            timestamp: Long?,
            stream: InputStream?,
            fileName: String?,
            size: Long,
            mimeType: String?,
            fragment: ChatFragment,
            isPreview: Boolean
        ) {
            // Without a timestamp the current time is used for both the file name and the message.
            val time = timestamp ?: TimeUtils.getCurrentTimeMillis()
            val message = withContext(Dispatchers.IO) {
                fragment.resolveSharedFile(file, stream, fileName, time)?.let {
                    fragment.createAttachmentMessage(it, mimeType, size, fileName, time)
                }
            } ?: return
            val chat = fragment.salesIQChat
            // Sent only for a chat with a chat id and a visitor id.
            if (chat != null && isNotNull(chat.chid) && isNotNull(chat.visitorid)) {
                fragment.chatViewModel.sendAllAsSingleMessage(
                    chat.convID,
                    chat.chid,
                    chat.visitorid!!,
                    listOf(message.copy(extras = message.extras?.copy(attachmentIds = listOf(message.id))))
                )
            }
        }

        // The rating icon of a message: the view model records the rating for this chat.
        suspend fun ratingIconClick(message: Message, fragment: ChatFragment) {
            fragment.salesIQChat?.chid?.let { fragment.chatViewModel.rateMessage(it, message) }
        }

        // Cancelling the department list: same as dismissing the department prompt (question back, chat dropped).
        fun onDepartmentDialogCancel(fragment: ChatFragment, dialog: DialogInterface) {
            fragment.onDepartmentDialogDismissed(dialog)
        }

        // Microphone permission dialog closed: handled like a return from its settings screen (305).
        fun onMicrophonePermissionDialogDismissed(fragment: ChatFragment, dialog: DialogInterface) {
            fragment.onActivityResult(305, Activity.RESULT_CANCELED, null)
        }

        // Camera permission dialog closed: handled like a return from its settings screen (301).
        fun onCameraPermissionDialogDismissed(fragment: ChatFragment, dialog: DialogInterface) {
            fragment.onActivityResult(301, Activity.RESULT_CANCELED, null)
        }

        fun onReplyCancelClick(holder: ChatViewHolder, fragment: ChatFragment, view: View) {
            fragment.onCloseMessageActionClick(holder, view)
        }

        /**
         * One frame of the panel opening in showMessageAction. A list that showed its newest message
         * keeps it in view while the panel grows.
         */
        fun animateHeightStep(layout: ViewGroup, startVisiblePos: Int, fragment: ChatFragment, targetHeight: Int, holder: ChatViewHolder, anim: ValueAnimator) {
            val params = layout.layoutParams
            // The height for this frame comes from the animator's current value.
            params.height = anim.animatedValue as Int
            layout.layoutParams = params
            if (startVisiblePos == 0) {
                fragment.scrollToLatest()
            }
        }

        fun confirmEmailInput(input: EditText, fragment: ChatFragment, dialog: DialogInterface, which: Int) {
            fragment.onEmailEntered(input)
        }

        fun onRespondedMessageConfirmed(fragment: ChatFragment, data: Message.RespondedMessage?, text: String, dialog: DialogInterface?, which: Int) {
            onReplyConfirmed(fragment, data, text, dialog, which)
        }

        fun handleErrorCode(code: Int, fragment: ChatFragment) {
            fragment.showChatErrorDialog(code)
        }

        /**
         * Sent like sendSkipAction: a MessageSendTask whose params name the action. The bar goes so the
         * request is made once; updateHandOffOptions shows it again if the bot still offers hand-off.
         */
        fun onHandOffClicked(fragment: ChatFragment) {
            fragment.chatViewHolder.handOffLayout.visibility = View.GONE
            val task = MessageSendTask(
                fragment.salesIQChat, LiveChatUtil.getAVUID(), fragment.handOffText.orEmpty(),
                TimeUtils.getCurrentTimeMillis().toString()
            )
            val params = Hashtable<String, String?>()
            params["type"] = "handoff"
            task.setParams(params)
            task.setListener(fragment)
            task.start()
        }

    }
}
