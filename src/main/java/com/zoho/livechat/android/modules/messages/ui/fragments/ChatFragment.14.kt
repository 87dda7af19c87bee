package com.zoho.livechat.android.modules.messages.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.ui.dialogs.MobilistenAlertDialog
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.ui.MessagesAdapter
import com.zoho.livechat.android.modules.messages.ui.MessagesUtil
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.ZohoLDContract
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.ui.adapters.DepartmentAdapter
import com.zoho.livechat.android.ui.fragments.LiveChatFragment
import com.zoho.livechat.android.utils.ColorUtils
import com.zoho.livechat.android.utils.DepartmentUtils
import com.zoho.livechat.android.utils.ImageUtils
import com.zoho.livechat.android.utils.LiveChatUtil
import extensions.isNotNull
import helpers.AppUtils
import helpers.TimeUtils
import java.io.FileInputStream
import java.io.InputStream
import kotlinx.coroutines.launch
import listeners.AttachmentListener
import listeners.ChatActionListener
import listeners.ChatItemListener
import listeners.LoadMoreListener
import listeners.MessageActionListener
import listeners.ScrollListener
import media.PendingImage
import resources.R
import views.ChatViewHolder

class ChatFragment : LiveChatFragment(), View.OnClickListener, TextWatcher, ChatActionListener, AttachmentListener,
    View.OnTouchListener, ScrollListener, ChatItemListener, LoadMoreListener, MessageActionListener {

    companion object

    var toolbar: Toolbar? = null
    var actionBar: ActionBar? = null
    var chatId: String? = null
    var chat: SalesIQChat? = null
    var departmentId: String? = null

    var messagesAdapter: MessagesAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    var chatViewHolder: ChatViewHolder? = null

    @JvmField
    val lazyValue: Lazy<String>

    var fileUri: Uri? = null

    class MessagePosition(val message: Message, val position: Int)

    var handler2: Handler? = null

    /**
     * Every message, whatever its what code, runs refreshBottomView on the main looper. This is
     * how the delayed pending check re-evaluates the input state.
     */
    inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            refreshBottomView()
        }
    }

    fun sendPendingImage() {
        try {
            if (PendingImage.pending && isNotNull(PendingImage.file)) {
                // The flag is cleared before the copy and upload. A failure there is only logged
                // and is not retried on the next call.
                PendingImage.pending = false
                val fileName: String = PendingImage.file.name
                val imageFile =
                    ImageUtils.putImageInSdcard(
                        PendingImage.file, fileName
                    )
                uploadFile(
                    null,
                    imageFile,
                    "image/jpg",
                    imageFile.length(),
                    fileName
                )
                PendingImage.file = null
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
        }
    }

    fun shouldDisableInput(): Boolean {
        var disableInput = false
        if (isNotNull(chat) && isNotNull(layoutManager)) {
            val msgs: List<Message>? = getChatViewModel().messagesStateFlow.value
            // Only the first message in the list decides whether input is blocked.
            val msg = msgs?.firstOrNull()
            if (msg != null) {
                if (chat?.isBotAttender == true) {
                    disableInput =
                        if (msg.sender != LiveChatUtil.getAnnonID() && !msg.isInputCard) {
                            if (isNotNull(msg.meta)) {
                                val action: String? = msg.meta?.action
                                if (action != null && action.equals("pending", ignoreCase = true)) {
                                    // The pending window is 180000 ms (three minutes), measured
                                    // from the message's server time. For example, with diff =
                                    // 60000 the refresh is posted 120000 ms later, when the window
                                    // closes.
                                    val diff: Long = TimeUtils.getCurrentTime() - msg.serverTime
                                    if (diff < 180000L) {
                                        // Check again once the pending bot reply is three minutes old
                                        handler2?.removeMessages(0)
                                        handler2?.sendEmptyMessageDelayed(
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
                    // This block can only raise the result to true. A department form always
                    // blocks input, and so does a wait_for_user_input behaviour with allowTyping
                    // false.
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
            // Statuses 4 and 3 never block input, whatever the messages say. A null chat with
            // disableInput set still blocks.
            if (!isNotNull(chat) || (chat?.status != 4 && chat?.status != 3)) {
                return true
            }
        }
        return false
    }

    override fun continueChat(chatId: String) {
        // The chat is looked up by the given id, then "temp_chid", then this fragment's chatId or
        // "trigger_temp_chid". The first non-null result is used.
        chat = LiveChatUtil.getChat(chatId)
        if (chat == null) {
            chat = LiveChatUtil.getChat("temp_chid")
        }
        if (chat == null) {
            chat = LiveChatUtil.getChat(this.chatId ?: "trigger_temp_chid")
        }
        if (isNotNull(chat)) {
            val department: Department = DepartmentUtils.getDepartment(chat?.deptid)
            // Status 7 asks for chat consent before anything is sent.
            if (chat?.status == 7) {
                showChatConsent(chat, LiveChatUtil.getChatConsentConfig())
            } else if (!department.isAvailable && LiveChatUtil.getChatWaitingTime() > 0) {
                leaveMissedConversation(chat!!.chid)
            } else {
                // A real (non-temp), non-triggered chat whose chid differs from convID sends the
                // proactive question. The return keeps the stored question from also being sent.
                if (isNotNull(chat?.chid) && !chat?.chid.equals(
                        "temp_chid",
                        ignoreCase = true
                    ) && chat?.isTriggeredChat == false && chat?.chid != chat?.convID
                ) {
                    sendProactiveQuestion(chat)
                    return
                }
                sendMessage(
                    chat, getChatViewModel().getQuestionBlocking(chat!!.chid), false
                )
            }
        }
    }

    fun openStream(uri: Uri?): InputStream? {
        var `is`: InputStream? = null
        try {
            if (uri.toString().startsWith("content://")) {
                activity?.contentResolver?.let { `is` = it.openInputStream(uri!!) }
            } else {
                `is` = FileInputStream(uri?.path)
            }
        } catch (e: Throwable) {
            LiveChatUtil.log(e)
        }
        return `is`
    }

    fun showAlert(
        title: String?,
        message: String?,
        onClickListener: DialogInterface.OnClickListener?,
        onDismissListener: DialogInterface.OnDismissListener?
    ) {
        // Only a positive button listener is wired, and the negative button gets none.
        MobilistenAlertDialog.show(
            context = getContext(),
            title = title,
            message = message,
            positiveButtonClickListener = onClickListener,
            negativeButtonClickListener = null,
            onDismissListener = onDismissListener
        )
    }

    /**
     * The returned timestamp is the one stored on the created message.
     */
    fun addReopenQuestion(text: String?): Long {
        val timestamp: Long = TimeUtils.getCurrentTime()
        MessagesUtil.createMessage(
            chat, text, timestamp, LiveChatUtil.getAnnonID(),
            LiveChatUtil.getVisitorName(), null, Message.Type.ReopenQuestion,
            Message.Status.Sending
        )?.let {
            getChatViewModel().addMessageAsync(
                it,
                getFirstVisiblePosition() == 0
            )
        }
        return timestamp
    }

    fun getLazyValue(): String {
        return lazyValue.value
    }

    fun initChat(
        chatObj: SalesIQChat?,
        question: String?,
        quotedMsg: Message.RespondedMessage?
    ) {
        var status = 0
        // A null chatObj falls back to "temp_chid", then to chatId or "trigger_temp_chid".
        chat = if (chatObj == null) LiveChatUtil.getChat("temp_chid") else chatObj
        if (chat == null) {
            chat = LiveChatUtil.getChat(chatId ?: "trigger_temp_chid")
        }
        if (isNotNull(chat)) {
            chat?.question = question
            val gdprConsent: Boolean = LiveChatUtil.requireChatGDPRConsent()
            // The conversation is synced here only when GDPR chat consent is not required.
            if (!gdprConsent) {
                CursorUtility.syncConversation(chat)
            }
            // Statuses 6 and 5 make the department lookup below run with its flag set to true.
            if (chat?.status == 6 || chat?.status == 5) {
                status = 1
            }
            val departments = DepartmentUtils.getDepartments(status != 0, null, chat?.convID)
            if (isNotNull(chat?.deptid) && (chat?.deptid?.isNotEmpty() == true)) {
                // Status 6 is moved to 5 before sending the question for an already chosen
                // department.
                if (chat?.status == 6) {
                    chat?.status = 5
                    CursorUtility.syncConversation(chat)
                }
                sendQuestionWithConsent(
                    chat, chat?.question, LiveChatUtil.getChatConsentConfig(),
                    DepartmentUtils.getDepartment(chat?.deptid).isAvailable, quotedMsg
                )
                return
            } else if (departments.size == 1) {
                chat?.deptid = departments[0].id
                chat?.departmentName = departments[0].name
                // Even when consent is required, a status 6 chat is still synced so that its
                // change to 5 is stored.
                if (!gdprConsent || chat?.status == 6) {
                    if (chat?.status == 6) {
                        chat?.status = 5
                    }
                    CursorUtility.syncConversation(chat)
                }
                sendQuestionWithConsent(
                    chat, chat?.question, LiveChatUtil.getChatConsentConfig(),
                    DepartmentUtils.getDepartment(departments[0].id).isAvailable, quotedMsg
                )
                return
            } else if (departments.isNotEmpty()) {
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

                // The dialog is created before the click listener is set, so the listener can hand
                // it to onDepartmentItemClick.
                val alertDialog: AlertDialog? = dialogBuilder?.create()
                deptListView.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        onDepartmentItemClick(
                            deptListView, this, gdprConsent, quotedMsg, alertDialog,
                            parent, view, position, id
                        )
                    }
                alertDialog?.setOnCancelListener { di -> onDepartmentDialogCancel(this, di) }
                alertDialog?.show()
            } else {
                // With no departments, a status 5 or 6 chat keeps its row but loses its question
                // and falls back to 6. Any other chat has its conversation row deleted and stops
                // being the active chat.
                if (chat?.status == 5 || chat?.status == 6) {
                    chat?.question = ""
                    chat?.status = 6
                    CursorUtility.syncConversation(chat)
                    chat?.chid?.let {
                        getChatViewModel().deleteMessage(it, Message.Type.Question)
                    }
                } else {
                    CursorUtility.delete(
                        activity?.contentResolver,
                        ZohoLDContract.Conversation.CONTENT_URI,
                        "CHATID=?",
                        arrayOf(chat?.chid)
                    )
                    chat = null
                    LiveChatUtil.removeActiveChatPKID()
                }
                reloadChat()
            }
        }
    }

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
                bar.s(
                    ColorDrawable(
                        ColorUtils.getColorFromAttribute(getContext(), R.attr.siq_toolbar_backgroundcolor)
                    )
                )
            }
            bar.y(true)
            bar.C(true)
            bar.w(true)
            bar.F(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code is passed on, and the result code and data are not used. The work
        // runs in lifecycleScope, so it is cancelled with the fragment's lifecycle.
        lifecycleScope.launch {
            handleActivityResult(requestCode)
        }
    }
}
