/*
 * Works out the launcher's visibility from the SDK, app and chat settings. It tells a single host
 * listener only when the result differs from the last value worked out.
 */
package com.zoho.livechat.android.modules.common.ui

import android.os.Handler
import android.os.Looper
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import helpers.AppUtils

/**
 * The chat launcher (the host app's chat button): whether it should show, told to the listener the
 * host app sets.
 */
object LauncherUtil {

    /** Told when the launcher should appear (true) or disappear (false). */
    fun interface VisibilityListener {
        fun onLauncherVisibilityChanged(visible: Boolean)
    }

    @Volatile
    private var listener: VisibilityListener? = null

    @Volatile
    private var lastVisible: Boolean? = null

    @JvmStatic
    fun setVisibilityListener(listener: VisibilityListener?) {
        // Forgetting the last value makes the next refresh report to the new listener even when
        // nothing changed.
        this.listener = listener
        lastVisible = null
    }

    /**
     * Works out whether the launcher should show now: the SDK is on, the app and chat are enabled,
     * chat is not hidden (offline / outside business hours) and the chat window is not open. The
     * listener hears of it on the main thread when it changed.
     */
    @JvmStatic
    fun refreshLauncherVisibility() {
        // Any exception while reading the settings counts as hidden.
        val visible = runCatching {
            !MobilistenUtil.isSdkDisabled() && LiveChatUtil.isAppEnabled() && LiveChatUtil.isChatEnabled() &&
                !LiveChatUtil.isHideWhenOffline() &&
                !(LiveChatUtil.isHideOutsideBusinessHours() && !LiveChatUtil.getEmbedStatus()) &&
                !AppUtils.isChatWindowOpen()
        }.getOrDefault(false)
        if (lastVisible == visible) return
        // Recorded even when no listener is set; setting a listener resets it.
        lastVisible = visible
        val target = listener ?: return
        // The listener is called directly on the main thread; from any other thread the call is
        // posted there, so the listener can touch views.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.onLauncherVisibilityChanged(visible)
        } else {
            Handler(Looper.getMainLooper()).post { target.onLauncherVisibilityChanged(visible) }
        }
    }
}
