/*
 * Hands blocks to one main-Looper Handler, which is made on the first post, and they run in
 * posting order.
 */
package network

import android.os.Handler
import android.os.Looper

/** Runs listener callbacks of the background requests on the main thread. */
internal object MainThread {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        handler.post(block)
    }
}
