/*
 * Pushes the current unread count to the host and refreshes the launcher.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.modules.common.ui.LauncherUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Brings what the host sees of the chat state up to date. */
object LiveChatStateUtil {

    /** Recounts the unread messages for the host's badge listener and refreshes the launcher's visibility. */
    @JvmStatic
    fun refresh() {
        MobilistenCoroutine.applicationScope.launch {
            // The count reads every stored chat and message, so it runs on the background scope;
            // only the listener call and the launcher refresh switch to the main thread.
            val count = LiveChatUtil.getBadgeCount()
            withContext(Dispatchers.Main) {
                LiveChatUtil.updateBadgeListener(count)
                LauncherUtil.refreshLauncherVisibility()
            }
        }
    }
}
