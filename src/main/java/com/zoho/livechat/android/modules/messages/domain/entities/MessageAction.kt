/*
 * The private constructor makes Edit, Delete and Reply the only instances. They compare by
 * identity, since equals is not overridden, and print as their name.
 */
package com.zoho.livechat.android.modules.messages.domain.entities

/**
 * What the visitor can do to a sent message from the message actions sheet: [Edit], [Delete], [Reply].
 * A closed set of constants but not an enum, so a `when` may handle only the actions it shows
 * (the chat screen's panel handles Reply and Edit; Delete goes straight to the view model).
 */
class MessageAction private constructor(val name: String) {

    override fun toString(): String = name

    companion object {
        @JvmField
        val Edit = MessageAction("Edit")

        @JvmField
        val Delete = MessageAction("Delete")

        @JvmField
        val Reply = MessageAction("Reply")
    }
}
