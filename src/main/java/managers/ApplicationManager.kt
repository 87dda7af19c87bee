/*
 * Wraps the host Application to hand out its application context, and offers static access to the
 * Application and a way to end the visitor's chat session.
 */
package managers

import android.app.Application
import android.content.Context
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.ChatSessionUtil

/** The host Application as the library sees it, and the visitor's session. */
class ApplicationManager(val application: Application) {

    /**
     * Gives the same context as getAppContext, and both read it again on each call.
     */
    val context: Context
        get() = application.applicationContext

    fun getAppContext(): Context = application.applicationContext

    companion object {

        /** The host Application (null before MobilistenInitProvider has started). */
        fun getApplication(): Application? = MobilistenInitProvider.application()

        /** Ends the visitor's chat session (ChatSessionUtil.clear: no current chat, no pending form skip). */
        fun destroySession() {
            ChatSessionUtil.clear()
        }
    }
}
