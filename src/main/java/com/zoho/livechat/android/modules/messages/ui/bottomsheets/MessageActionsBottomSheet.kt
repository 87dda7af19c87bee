/*
 * A bottom dialog listing the actions a long-pressed message allows. Callers set chat and message
 * and then call the five-argument show. That show computes the action list once and adds the
 * dialog only if the list is non-empty, and onCreateView builds one row per computed action.
 * Picking a row dismisses the sheet first. Reply and Edit then go to an OnMessageActionListener
 * found on the parent fragment or a sibling fragment. Delete runs on the application scope so it
 * outlives the sheet.
 */
package com.zoho.livechat.android.modules.messages.ui.bottomsheets

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import com.zoho.livechat.android.R
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.StoreSync
import requests.ChatApi

/**
 * The sheet a long press on a message opens: Reply, Edit and Delete, each offered when the caller enables it
 * and the message allows it. Reply and Edit are handed as a [MessageOperationData] to the screen that
 * implements [OnMessageActionListener] (the chat fragment opens its reply/edit panel); Delete asks the
 * server to delete the message and stores the answer.
 */
class MessageActionsBottomSheet : AppCompatDialogFragment() {

    /**
     * Plain fields set by the caller before show; they are not saved, so a recreated sheet has
     * neither.
     */
    var chat: SalesIQChat? = null
    var message: Message? = null

    /**
     * Computed in show before the dialog is added, then read by onCreateView.
     */
    private var offeredActions: List<MessageAction> = emptyList()

    /** The action picked for a message. */
    data class MessageOperationData(val action: MessageAction, val message: Message)

    /** Implemented by the screen that applies a picked Reply or Edit. */
    fun interface OnMessageActionListener {
        fun showMessageAction(data: MessageOperationData)
    }

    /**
     * Shows the sheet for [message] with the actions that are enabled and apply to it; nothing is shown
     * when no action applies or the sheet is already showing.
     */
    fun show(
        manager: FragmentManager,
        tag: String?,
        enableEditAction: Boolean,
        enableDeleteAction: Boolean,
        enableReplyAction: Boolean
    ) {
        val message = message ?: return
        // Showing after the manager has saved its state would throw, and a sheet already added
        // must not be added twice, so both cases do nothing.
        if (isAdded || manager.isStateSaved) return
        offeredActions = actionsFor(chat, message, enableEditAction, enableDeleteAction, enableReplyAction)
        if (offeredActions.isEmpty()) return
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be a LinearLayout, since the rows are stacked into it.
        val list = inflater.inflate(R.layout.siq_dialog_message_actions, container, false) as LinearLayout
        val message = message
        // Recreated without its message (process death): nothing to act on.
        if (message == null) {
            dismissAllowingStateLoss()
            return list
        }
        for (action in offeredActions) {
            val row = inflater.inflate(R.layout.siq_item_message_action, list, false)
            row.findViewById<ImageView>(R.id.siq_message_action_icon)!!.setImageResource(iconOf(action))
            row.findViewById<TextView>(R.id.siq_message_action_text)!!.setText(titleOf(action))
            // Each click captures the non-null local message and its own action, as they were when
            // the rows were built.
            row.setOnClickListener { onActionPicked(action, message) }
            list.addView(row)
        }
        return list
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setGravity(Gravity.BOTTOM)
            // Full width and only as tall as its rows, anchored to the bottom. This is done in
            // onStart because the dialog's window exists by then.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun onActionPicked(action: MessageAction, message: Message) {
        // The listener and chat are read before dismissing, because once the sheet is no longer
        // added findListener would return null.
        val listener = findListener()
        val chat = chat
        dismissAllowingStateLoss()
        if (action == MessageAction.Delete) {
            deleteMessage(chat, message)
        } else {
            // With no listener found, the pick is dropped silently.
            listener?.showMessageAction(MessageOperationData(action, message))
        }
    }

    private fun findListener(): OnMessageActionListener? {
        (parentFragment as? OnMessageActionListener)?.let { return it }
        if (!isAdded) return null
        // Otherwise the first other fragment of the same manager that implements it is used; the
        // identity check skips this sheet.
        return parentFragmentManager.fragments.firstOrNull { it !== this && it is OnMessageActionListener }
            as? OnMessageActionListener
    }

    private fun deleteMessage(chat: SalesIQChat?, message: Message) {
        // The server call uses the visitor id when it is non-empty, else the chid, else the
        // message's own chat id. Storing the answer and the refresh broadcast use the chid, or the
        // message's chat id.
        val chatId = chat?.visitorid?.takeIf { it.isNotEmpty() } ?: chat?.chid ?: message.chatId
        // The application scope is used because the sheet is already dismissed when this runs.
        MobilistenCoroutine.applicationScope.launch {
            val result = ChatApi.deleteMessage(chatId, message.id)
            val remote = result.data
            // A success without data counts as a failure and only shows the toast.
            if (result.isSuccess && remote != null) {
                StoreSync.applyMessage(remote, chat?.chid ?: message.chatId)
                ConversationsHelper.sendRefreshChatBroadcast(chat?.chid ?: message.chatId)
            } else {
                // The toast is shown from the main thread.
                withContext(Dispatchers.Main) {
                    MobilistenInitProvider.applicationContext()?.let {
                        Toast.makeText(it, R.string.mobilisten_general_failure_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    companion object {
        private val REPLYABLE_TYPES = setOf(
            Message.Type.Text, Message.Type.Question, Message.Type.Image, Message.Type.Video,
            Message.Type.Audio, Message.Type.File, Message.Type.Article
        )
        private val EDITABLE_TYPES = setOf(Message.Type.Text, Message.Type.Question)

        /**
         * Only a sent, not deleted message of an open chat (status 2) can be acted on. Reply takes any
         * message kind with content; Edit and Delete take the visitor's own messages (sender with "$"),
         * Edit only texts.
         */
        private fun actionsFor(
            chat: SalesIQChat?,
            message: Message,
            enableEdit: Boolean,
            enableDelete: Boolean,
            enableReply: Boolean
        ): List<MessageAction> {
            if (chat?.status != SalesIQChat.STATUS_OPEN || message.status != Message.Status.Sent || message.isDeleted || message.isTyping == true) {
                return emptyList()
            }
            val isOwn = message.sender?.contains("$") == true
            // The order of the adds fixes the row order: Reply, Edit, Delete.
            val actions = mutableListOf<MessageAction>()
            if (enableReply && message.messageType in REPLYABLE_TYPES) actions.add(MessageAction.Reply)
            if (enableEdit && isOwn && message.messageType in EDITABLE_TYPES) actions.add(MessageAction.Edit)
            if (enableDelete && isOwn) actions.add(MessageAction.Delete)
            return actions
        }

        /** Icon and title of each action the sheet offers. */
        private val ACTION_ROWS = mapOf(
            MessageAction.Reply to (R.drawable.ic_salesiq_reply to R.string.mobilisten_message_action_reply),
            MessageAction.Edit to (R.drawable.ic_salesiq_edit to R.string.mobilisten_message_action_edit),
            MessageAction.Delete to (R.drawable.ic_salesiq_delete to R.string.mobilisten_message_action_delete)
        )

        /**
         * getValue throws for an action missing from ACTION_ROWS, so every action actionsFor can
         * return needs an entry there.
         */
        private fun iconOf(action: MessageAction): Int = ACTION_ROWS.getValue(action).first

        private fun titleOf(action: MessageAction): Int = ACTION_ROWS.getValue(action).second
    }
}
