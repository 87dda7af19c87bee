package listeners

import android.view.View
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** A choice the visitor made in the list: a bot suggestion or a department. */
interface MessageSelectionListener {
    /**
     * A suggestion of [suggestionsLayout] was chosen; returns true when it was sent.
     * [type], [value] and [recId] describe what the suggestion carries.
     */
    fun onSuggestionSelected(
        suggestionsLayout: View,
        message: String,
        type: Message.Type?,
        value: String?,
        recId: String?
    ): Boolean

    /** A department was chosen to start the chat [chatId] with. */
    fun onDepartmentSelectedForChat(department: Department, chatId: String)

    /** A department was chosen to move the current chat to. */
    fun onDepartmentChangeSelected(department: Department)
}
