/*
 * Keeps process-wide UI state in volatile fields that the chat screen writes and any thread may
 * read, and puts preference, network, density and window-inset lookups behind Java-callable
 * statics. Each visibility flag holds only the last value written.
 */
package helpers

import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.zoho.livechat.android.utils.MobilistenUtil
import extensions.toPx
import lifecycle.ActivityTracker
import network.NetworkUtil

/**
 * The chat screen's visibility state (which chat is open, whether the chat or the chat list shows),
 * plus screen metrics and shared resources the UI needs.
 */
object AppUtils {

    /** Told when the chat screen shows or hides; set by the host app. */
    fun interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    @Volatile
    private var chatVisible = false

    @Volatile
    private var chatListVisible = false

    @Volatile
    private var openedChatId: String? = null

    /**
     * Only one listener is kept; each set replaces it and null clears it.
     */
    @Volatile
    private var visibilityListener: VisibilityListener? = null

    /**
     * Created on the first getRegularTypeface call and reused afterwards.
     */
    private val sansSerif: Typeface by lazy { Typeface.create("sans-serif", Typeface.NORMAL) }

    @JvmStatic
    fun setVisibilityListener(listener: VisibilityListener?) {
        visibilityListener = listener
    }

    @JvmStatic
    fun getVisibilityListener(): VisibilityListener? = visibilityListener

    @JvmStatic
    fun setChatVisible(visible: Boolean) {
        chatVisible = visible
    }

    @JvmStatic
    fun setChatListVisible(visible: Boolean) {
        chatListVisible = visible
    }

    /**
     * Records whether the chat window is open and which chat it shows. [setCurrentChat] and
     * [updateChatVisibility] are the same call.
     */
    @JvmStatic
    fun updateOpenedChat(isOpen: Boolean, chatId: String?) {
        // chatVisible is also written by setChatVisible, so either call changes what
        // isChatWindowOpen reports.
        chatVisible = isOpen
        openedChatId = chatId
    }

    @JvmStatic
    fun setCurrentChat(isOpen: Boolean, chatId: String?) = updateOpenedChat(isOpen, chatId)

    @JvmStatic
    fun updateChatVisibility(isOpen: Boolean, chatId: String?) = updateOpenedChat(isOpen, chatId)

    @JvmStatic
    fun isChatWindowOpen(): Boolean = chatVisible

    /** The chat itself (not the chat list) is on screen. */
    @JvmStatic
    fun isChatTabVisible(): Boolean = chatVisible && !chatListVisible

    /** The library's preferences (the same object as MobilistenUtil.SharedPreferences.getPreferences()). */
    @JvmStatic
    fun getSharedPreferences(): SharedPreferences? =
        runCatching { MobilistenUtil.SharedPreferences.getPreferences() }.getOrNull()

    @JvmStatic
    fun isNetworkAvailable(): Boolean = NetworkUtil.isNetworkAvailable()

    /**
     * Rounds through Float.toPx: 2.5 dp at density 2 gives 5 + 0.5, so 5 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = dp.toPx()

    /**
     * Resources.getSystem() gives the system's display metrics, not those of a particular window.
     */
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The bottom system-bar / navigation inset of the current activity's window, in px (0 if unknown). */
    @JvmStatic
    fun getBottomInset(): Int {
        // Without a current activity, or before its decor view has insets, the inset is 0.
        val decorView = ActivityTracker.getCurrentActivity()?.window?.decorView ?: return 0
        val insets = ViewCompat.getRootWindowInsets(decorView) ?: return 0
        // systemBars covers the status and navigation bars; at the bottom that is usually the
        // navigation bar.
        return insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
    }

    /** The typeface of normal chat text. */
    @JvmStatic
    fun getRegularTypeface(): Typeface = sansSerif
}
