/*
 * Shows MessageActionsBottomSheet over a real activity and checks which actions it offers and
 * where a choice goes. A host fragment added under the tag "chat" implements the sheet's action
 * listener and records each MessageOperationData it receives. Each test sets chat and message on a
 * new sheet, shows it with edit, delete and reply enabled, idles the main looper, and reads the
 * action titles from the sheet's root LinearLayout. The sheet's own rules then decide what appears
 * and whether the sheet is shown at all.
 */
package com.zoho.livechat.android.modules.messages.ui.bottomsheets

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.zoho.livechat.android.R
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageActionsBottomSheetTest {

    /**
     * Stands in for the chat screen that receives the chosen action, keeping every
     * MessageOperationData in arrival order.
     */
    class HostFragment : Fragment(), MessageActionsBottomSheet.OnMessageActionListener {
        val picked = mutableListOf<MessageActionsBottomSheet.MessageOperationData>()
        override fun showMessageAction(data: MessageActionsBottomSheet.MessageOperationData) {
            picked += data
        }
    }

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val host = HostFragment()
    private val openChat = SalesIQChat("conv", "chat", "v", 1L, 2)

    /**
     * commitNow attaches the host before any sheet is shown, so the sheet's choice has a fragment
     * to reach under the tag "chat".
     */
    init {
        activity.supportFragmentManager.beginTransaction().add(host, "chat").commitNow()
    }

    private fun message(sender: String) = Message(
        conversationId = "conv", visitorId = "v", chatId = "chat", messageType = Message.Type.Text,
        status = Message.Status.Sent, id = "5", content = "hello", sender = sender, time = 5L
    )

    /**
     * chat and message must be set before show, because the sheet decides its rows, or whether to
     * appear at all, from them.
     */
    private fun showFor(message: Message, chat: SalesIQChat = openChat): MessageActionsBottomSheet {
        val sheet = MessageActionsBottomSheet()
        sheet.chat = chat
        sheet.message = message
        sheet.show(activity.supportFragmentManager, "message_actions", enableEditAction = true, enableDeleteAction = true, enableReplyAction = true)
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    /**
     * Each child of the root layout is one action row, read through its action text view, so the
     * list keeps the order the sheet offers.
     */
    private fun MessageActionsBottomSheet.titles(): List<String> {
        val list = requireView() as LinearLayout
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.siq_message_action_text)!!.text.toString() }
    }

    @Test
    fun offersWhatTheMessageAllowsAndHandsReplyToTheScreen() {
        // A sender starting with "$visitor" is the visitor's own message, which offers Reply, Edit
        // and Delete in that order.
        val own = showFor(message(sender = "\$visitor1"))
        assertEquals(listOf("Reply", "Edit", "Delete"), own.titles())
        // Dismissing and running the pending transactions removes the first sheet before the
        // second shows under the same tag.
        own.dismiss()
        activity.supportFragmentManager.executePendingTransactions()

        // Another party's message offers only Reply, even with edit and delete enabled.
        val operators = showFor(message(sender = "operator1"))
        assertEquals(listOf("Reply"), operators.titles())
        (operators.requireView() as LinearLayout).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(MessageAction.Reply), host.picked.map { it.action })
        assertEquals("5", host.picked.single().message.id)
        // Choosing an action also dismisses the sheet.
        assertFalse(operators.isAdded)
    }

    @Test
    fun aChatThatIsNotOpenGetsNoSheet() {
        // The same visitor message in a chat whose last constructor argument is 4 instead of 2
        // leaves the sheet unadded.
        val sheet = showFor(message(sender = "\$visitor1"), SalesIQChat("conv", "chat", "v", 1L, 4))
        assertFalse(sheet.isAdded)
    }
}
