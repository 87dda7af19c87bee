package com.zoho.livechat.android.modules.messages.ui.fragments

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.adapters.AttachmentOptionsAdapter
import com.zoho.livechat.android.ui.fragments.BaseFragment
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.PermissionUtil
import extensions.CommonUtil
import extensions.ViewUtil
import images.ImageLoader
import java.io.File
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatStateListener
import listeners.MessageActionListener
import listeners.MessageClickListener
import listeners.MessageSelectionListener
import screenshot.ScreenshotHelper
import state.ScreenshotState
import viewholders.AttachmentViewHolder
import viewholders.BottomSheetHolder
import viewholders.ChatInputHolder
import viewholders.ChatViewHolder

class ChatFragment : BaseFragment(), View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener,
    View.OnTouchListener, MessageClickListener, ChatStateListener, MessageSelectionListener, MessageActionListener {
    private var departmentName: String? = null
    private var pendingView: View? = null
    private var isFileAttaching = false
    private var isCameraOpen = false
    private var isReplying = false
    private lateinit var chatViewHolder: ChatViewHolder
    private var layoutManager: LinearLayoutManager? = null
    private var messagesAdapter: MessagesAdapter? = null
    private var chat: SalesIQChat? = null
    private var actionBar: ActionBar? = null
    private var toolbar: Toolbar? = null
    private var handler: Handler? = null
    private var handler2: Handler? = null
    private lateinit var chatInputHolder: ChatInputHolder
    private lateinit var attachmentViewHolder: AttachmentViewHolder
    private lateinit var bottomSheetHolder: BottomSheetHolder
    private var fileUri: Uri? = null
    private var isBottomHidden = false
    private var lastTimestamp2: Long = 0
    private var lastVisiblePosition = 0
    private var isLoading = false
    private var refreshHandler: RefreshHandler? = null
    private var dialog: androidx.appcompat.app.a_2? = null
    private var departmentId: String? = null
    private var draftText = ""
    private val defaultPadding = 0
    private val activityResultLauncher: k.c_2
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    private val attachmentFlow: gz.h_2
    private val editFlow: gz.h_2
    private val filePickerResultLauncher: k.c_2
    private var isInitialized = false

    private fun onFilePickerResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            lifecycleScope.launch(Dispatchers.IO) {
                // This runs on IO because the stream, MIME type and size all come from the content
                // resolver. A missing URI or an unopenable stream ends silently. The file name is
                // the URI's last path segment and may be null.
                val uri = result.data?.data ?: return@launch
                val inputStream = openInputStream(uri) ?: return@launch
                val mimeType = context?.contentResolver?.getType(uri)
                uploadFile(uri.lastPathSegment, mimeType, inputStream, getFileSize(uri))
            }
        }
    }

    fun onScrollButtonClick(view: View) {
        // When the first item is fully visible there is nothing to scroll to, so the button only
        // hides.
        if (layoutManager != null && layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0) {
            ViewUtil.hide(view)
        } else {
            // Any ongoing fling is stopped so it cannot carry the list past the jump target.
            chatViewHolder.chatRecyclerView.stopScroll()
            // A saved message and position take priority. Without them the list scrolls to its
            // default position.
            val helper = messageScrollDataHelper.e()
            if (helper != null) {
                scrollToMessage(helper.message, position = helper.position)
            } else {
                scrollToPosition(chatViewHolder.chatRecyclerView, message = null, callback = null)
            }
        }
    }

    private fun getActivityRootView(): View? {
        return activity?.window?.decorView?.rootView
    }

    fun onRecordAudioPermissionResult(granted: Boolean) {
        if (!granted) {
            // A rationale means the user can still be asked again, so a toast is enough. Without
            // one, only the system settings can grant the permission, so the settings dialog is
            // shown.
            if (shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
                MobilistenUtil.showToast(R.string.mobilisten_permission_microphone_denied, 0)
            } else {
                PermissionUtil.showPermissionSettingsDialog(
                    activity,
                    305,
                    resources.getString(R.string.livechat_permission_microphone)
                )
            }
        }
    }

    fun onAttachmentOptionClick(dialogAdapter: AttachmentOptionsAdapter, position: Int) {
        val option = dialogAdapter.getOption(position)
        if (option.icon == R.drawable.salesiq_vector_screenshot) {
            if (ScreenshotState.isActive) {
                ScreenshotHelper.onScreenshotInProgress()
            } else {
                // The flag is set before capture starts, so a second tap during a capture reports
                // the one in progress instead of starting another.
                ScreenshotState.isActive = true
                MessagesUtil.setScreenshotChatId(chat?.chid)
                // The close event is sent only when the activity is alive and capture actually
                // starts.
                if (CommonUtil.isActivityAlive(activity)) {
                    ScreenshotHelper.startScreenshot(requireActivity())
                    LiveChatUtil.triggerChatListener("CHATVIEW_CLOSE", chat)
                }
            }
        } else if (option.icon == R.drawable.salesiq_vector_camera) {
            openCamera()
        } else if (option.icon == R.drawable.ic_salesiq_file_filled) {
            openFilePicker()
        }
        // The dialog closes after every option, including one whose icon matches none of the
        // branches.
        dialog?.dismiss()
    }

    fun onEnterMessageConfirmed(text: String, dialogInterface: DialogInterface, i: Int) {
        ViewUtil.hide(pendingView)
        clearPendingState()
        sendEnteredText(text)
    }

    fun onDepartmentItemClick(
        deptListView: ListView,
        isExistingChat: Boolean,
        respondedMessage: Message.RespondedMessage?,
        departmentDialog: androidx.appcompat.app.a_2?,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        val department = deptListView.getItemAtPosition(position) as Department
        chat?.setDeptid(department.id)
        chat?.setDepartmentName(department.name)
        // A restarted chat is synced again; a missed chat is reopened first
        if (!isExistingChat || chat?.status == 6) {
            // The status is changed before the sync so that the synced conversation carries status
            // 5.
            if (chat?.status == 6) {
                chat?.status = 5
            }
            CursorUtility.syncConversation(chat)
        }
        val currentChat = chat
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

    fun refreshMessageViews() {
        // The width is set before notifying, so rebound items size themselves against the current
        // measured width.
        MessagesAdapter.setChatViewWidth(chatViewHolder.chatRecyclerView.measuredWidth)
        this.messagesAdapter?.notifyDataSetChanged()
    }

    fun onDialogDismissed2(dialogInterface: DialogInterface) {
        // The chat's question goes back into the input only while no pending view is set.
        if (this.pendingView == null) {
            val view = this.chatViewHolder.msgEditText
            setInputText(view, this.chat?.question)
        }
        val currentChat = this.chat
        // A chat whose status is neither 6 nor 5 is discarded. Its conversation row is deleted by
        // CHATID and the field is cleared. A null chat also takes this branch, so the selection
        // argument is then null.
        if ((currentChat == null || currentChat.status != 6) && (currentChat == null || currentChat.status != 5)) {
            updateSendButton(false)
            val contentResolver = activity?.contentResolver
            if (contentResolver != null) {
                val uri = ZohoLDContract.Conversations.CONTENT_URI
                val chatId = this.chat?.chid
                CursorUtility.delete(contentResolver, uri, "CHATID=?", arrayOf(chatId))
            }
            this.chat = null
        } else {
            // The chat is non-null here, because a null chat takes the first branch.
            currentChat!!.question = ""
        }
    }

    fun onResultDialogDismissed(dialogInterface: DialogInterface) {
        onActivityResult(302, 0, null)
    }

    fun onPoweredByClick(view: View) {
        LiveChatUtil.openUrl("https://sdk-vendor.example/")
    }

    fun onFocusChanged(view: View, z: Boolean) {
        if (z && layoutManager != null) {
            scrollToBottomIfNeeded()
        }
    }

    fun onLayoutClick(view: View) {
        if (layoutManager != null) {
            scrollToBottomIfNeeded()
        }
    }

    fun onCloseMessageActionClick(holder: ChatViewHolder, view: View) {
        holder.messageInputLayout.elevation = 0.0f
        hideMessageActionView()
        setMessageActionElevation(0.0f)
        holder.inputActionsLayout.visibility = View.VISIBLE
        if (chatViewModel.currentEditMessage.value != null) {
            val editText = chatViewHolder.msgEditText
            // Cancelling an edit puts the original text back and places the cursor at its end.
            editText.setText(chatViewModel.originalMessageContent.value.toString())
            editText.setSelection(editText.length())
        }
        // The reset comes last because the edit check above reads state that it clears.
        chatViewModel.resetMessageActionState()
    }

    fun onRestoreDraft(text: String, `dialogInterface`: DialogInterface, i: Int) {
        if (pendingView == null) {
            val editText = chatViewHolder.msgEditText
            setInputText(editText, text)
        }
        `dialogInterface`.dismiss()
    }

    fun onDepartmentConfirmed(department: Department, dialog: DialogInterface, i: Int) {
        ViewUtil.hide(pendingView)
        clearPendingState()
        changeDepartment(department)
    }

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
        // The collapse callback runs on every animation frame when the target height is 0, not
        // only on the last one.
        if (targetHeight == 0) {
            onMessageActionLayoutCollapsed()
        }
        // The elevation check acts as a one-time guard. On the first frame whose measured height
        // differs from the start height, elevation is raised and the input actions are hidden.
        // Later frames skip this because the elevation is no longer 0.
        if (getMessageActionElevation() == 0.0f && startHeight != layout.measuredHeight) {
            setMessageActionElevation(0.1f)
            ViewUtil.hide(holder.inputActionsLayout)
        }
    }

    fun onDraftDismissed(text: String, `dialogInterface`: DialogInterface) {
        if (pendingView == null) {
            val editText = chatViewHolder.msgEditText
            setInputText(editText, text)
        }
    }

    fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Done action or the enter key hides the keyboard
        if (actionId == 6 || event != null && event.action == 0 && event.keyCode == 66) {
            val manager = context?.getSystemService("input_method") as InputMethodManager?
            if (manager != null) {
                manager.hideSoftInputFromWindow(chatViewHolder.msgEditText.windowToken, 0)
            }
        }
        // Returning false leaves the event unconsumed, so default editor handling still runs after
        // the keyboard hides.
        return false
    }

    companion object {
        private fun getMimeTypes(extensions: List<String>): Array<String> {
            val mimeTypes = ArrayList<String>()
            for (extension in extensions) {
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                // Extensions without a known MIME type are dropped, so the array can be shorter
                // than the list, or empty.
                if (mimeType != null) {
                    mimeTypes.add(mimeType)
                }
            }
            return mimeTypes.toTypedArray()
        }

        // Shows the message's local file, display card or card image, else its blurred preview
        private fun loadMessageActionImage(message: Message?, holder: ChatViewHolder) {
            // A local file counts only if it has a nonzero length. File.length() gives 0 for a
            // missing file, so a deleted or empty file falls through to the display card image,
            // then to the card data image.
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
                        ViewUtil.show(holder.messageActionImageView)
                        // Returning false lets Glide set the drawable on the view itself. The
                        // listener only makes the view visible.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        ViewUtil.hide(holder.messageActionImageView)
                        // Returning true marks the failure as handled, so Glide applies no error
                        // drawable to the target. The view is hidden instead.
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
                if (CommonUtil.isNotNullOrEmpty(blurImage)) {
                    // Flag 0 is Base64.DEFAULT. Text that is not valid Base64 makes decode throw
                    // IllegalArgumentException.
                    val bytes = Base64.decode(message?.attachment?.blurImage, 0)
                    val bitmapReference: Reference<Bitmap> =
                        WeakReference(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    holder.messageActionImageView.setImageBitmap(bitmapReference.get())
                    ViewUtil.show(holder.messageActionImageView)
                } else {
                    ViewUtil.hide(holder.messageActionImageView)
                }
            }
        }
    }

    class MessageScrollDataHelper(val message: Message, val position: Int)

    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        /**
         * Every posted message refreshes the bottom view on the main thread, whatever its what or
         * contents.
         */
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }
}
