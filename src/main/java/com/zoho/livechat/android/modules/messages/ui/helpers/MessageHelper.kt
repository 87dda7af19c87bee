/*
 * Turns a right swipe on a message row into a reply to that row's message. One ItemTouchHelper is
 * built with the helper and moved between lists by setRecyclerView. Its callback calls
 * replyableMessage each time a swipe could start, so the anchor given to setAnchorView must be set
 * and shown before any row can move. When the swipe passes the threshold, onSwipedToReply rebinds
 * the row and passes a Reply operation to the list's host fragment, but only if that fragment
 * implements the listener.
 */
package com.zoho.livechat.android.modules.messages.ui.helpers

import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.modules.messages.ui.bottomsheets.MessageActionsBottomSheet
import com.zoho.livechat.android.ui.adapters.viewholder.MessagesBaseViewHolder

/**
 * Swipe to reply on the message list. [setRecyclerView] attaches the swipe to a list (null detaches it);
 * a swipe is allowed only while an anchor view (the chat's input actions) is set and shown, and only on
 * sent messages. A completed swipe hands a Reply [MessageActionsBottomSheet.MessageOperationData] to the
 * fragment that holds the list, and the row slides back.
 */
class MessageHelper {

    /**
     * The list the touch helper is attached to. onSwipedToReply uses it to rebind the swiped row
     * and to find the host fragment.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Read on every swipe attempt, so hiding or clearing this view stops swipes without detaching
     * the helper from the list.
     */
    private var anchorView: View? = null
    /**
     * Created once per helper. The same instance moves between lists, because attachToRecyclerView
     * detaches it from the previous list first.
     */
    private val itemTouchHelper = ItemTouchHelper(SwipeToReplyCallback())

    fun setRecyclerView(recyclerView: RecyclerView?) {
        // Passing the same list again does nothing, so the helper is not detached and reattached
        // for no reason.
        if (this.recyclerView === recyclerView) return
        this.recyclerView = recyclerView
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    fun setAnchorView(anchorView: View?) {
        this.anchorView = anchorView
    }

    /**
     * Gives the message only when a swipe may start on this row. It gives null when the anchor is
     * missing or hidden, when the holder is not a MessagesBaseViewHolder, or when the message is
     * unsent, deleted, a typing row, an info row or a feedback card. An isTyping of null counts as
     * not typing.
     */
    private fun replyableMessage(holder: RecyclerView.ViewHolder): Message? {
        if (anchorView?.isShown != true) return null
        val message = (holder as? MessagesBaseViewHolder)?.message ?: return null
        return message.takeIf {
            it.status == Message.Status.Sent && !it.isDeleted && it.isTyping != true &&
                it.messageType != Message.Type.Info && it.messageType != Message.Type.Feedback
        }
    }

    private fun onSwipedToReply(holder: RecyclerView.ViewHolder) {
        val recyclerView = recyclerView ?: return
        val message = (holder as? MessagesBaseViewHolder)?.message
        val position = holder.bindingAdapterPosition
        // A swiped row is left moved out of place, and notifying the change rebinds it so it
        // slides back. This runs before the null-message check, so the row is restored even when
        // no reply opens.
        if (position != RecyclerView.NO_POSITION) recyclerView.adapter?.notifyItemChanged(position)
        if (message == null) return
        // findFragment throws when the list is not inside a fragment. runCatching turns that into
        // null, and the swipe then ends with no reply.
        val host = runCatching { FragmentManager.findFragment<Fragment>(recyclerView) }.getOrNull()
        (host as? MessageActionsBottomSheet.OnMessageActionListener)
            ?.showMessageAction(MessageActionsBottomSheet.MessageOperationData(MessageAction.Reply, message))
    }

    /**
     * The drag flags are 0, so rows are never dragged, and RIGHT is the only swipe direction.
     */
    private inner class SwipeToReplyCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

        /**
         * Returning 0 blocks the swipe on rows that replyableMessage rejects. Other rows get the
         * RIGHT direction given to the constructor.
         */
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            if (replyableMessage(viewHolder) != null) super.getSwipeDirs(recyclerView, viewHolder) else 0

        /**
         * Rows are never reordered.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean = false

        /**
         * The swipe counts once the finger has moved 30% of the row's width. For example, a 900 px
         * row counts at 270 px, while onChildDraw stops the drawn row at 300 px.
         */
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = SWIPE_THRESHOLD

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            onSwipedToReply(viewHolder)
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // The row follows the finger for at most a third of its width.
            val limit = viewHolder.itemView.width / 3f
            // Only the drawn offset is capped, and only from above. The finger's real distance
            // still decides the threshold, and a leftward dX passes through unchanged.
            super.onChildDraw(c, recyclerView, viewHolder, dX.coerceAtMost(limit), dY, actionState, isCurrentlyActive)
        }
    }

    private companion object {
        /**
         * A fraction of the row width, as getSwipeThreshold expects.
         */
        const val SWIPE_THRESHOLD = 0.3f
    }
}
