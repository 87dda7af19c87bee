/*
 * A fun interface, so Kotlin and Java callers can pass a lambda for onComplete.
 */
package callbacks

import results.ConversationDebugInfoFactory

/** The outcome of a request to start (or find) a chat. */
fun interface StartChatCallback {
    fun onComplete(result: ConversationDebugInfoFactory)
}
