/*
 * Gathers the library's shared helpers in one object. They cover reading chats and messages
 * through CursorUtility, the visitor's ids and the configuration switches kept in preferences, and
 * form and department checks built on FormUtils and DepartmentUtils. They also cover consent
 * settings, finding and masking card numbers, time and number conversion, and small view and
 * intent helpers. Preferences are read on every call rather than cached, so a setting written
 * elsewhere takes effect on the next read. The host's listeners are always called on the main
 * thread through onMain, and the configuration sync keeps a shared callback list guarded by its
 * own lock.
 */
package com.zoho.livechat.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.salesiqembed.ZohoSalesIQ
import fu.ChatStartupThread
import helpers.TimeUtils
import kotlinx.coroutines.launch
import lifecycle.ActivityTracker
import java.util.UUID
import kotlin.math.ceil

/**
 * The library's everyday helper: chat lookups in the local store, the visitor's ids, the settings of
 * the configuration (keys as in stubs/config.json), form-context flags, consent, timers,
 * keyboard and view helpers, and the host's chat and badge listeners.
 */
object LiveChatUtil {

    private const val TAG = "Mobilisten"

    /** Chat statuses that count as open: waiting (1), open (2), triggered (5), proactive (6), form (7). */
    private val OPEN_STATUSES = setOf(
        SalesIQChat.STATUS_WAITING, SalesIQChat.STATUS_OPEN, SalesIQChat.STATUS_TRIGGERED,
        SalesIQChat.STATUS_PROACTIVE, SalesIQChat.STATUS_FORM
    )

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    /**
     * Every switch read without a given default counts as off until the configuration stores it.
     */
    private fun bool(key: String, default: Boolean = false) = prefs().getBoolean(key, default)

    /** The stored chat whose chid is [chid]. */
    @JvmStatic
    fun getChat(chid: String?): SalesIQChat? = if (chid.isNullOrEmpty()) null else CursorUtility.getChat(chid)

    /** The stored chat whose conversation id is [conversationId]. */
    @JvmStatic
    fun getChatFromConvID(conversationId: String?): SalesIQChat? =
        if (conversationId.isNullOrEmpty()) null else CursorUtility.getChatByConversationId(conversationId)

    /** The stored chat that [id] names as its chid, conversation id or visitor chat id (in that order). */
    @JvmStatic
    fun getChatWithAnyId(id: String?): SalesIQChat? {
        if (id.isNullOrEmpty()) return null
        // The first id kind that matches wins; the visitor chat id check scans every stored chat,
        // so it costs the most and runs last.
        return getChat(id) ?: getChatFromConvID(id) ?: CursorUtility.getChats().firstOrNull { it.visitorid == id }
    }

    /** Chids of the stored chats that are still open (waiting, open, triggered, proactive or in a form). */
    @JvmStatic
    fun getAllOpenChatIds(): List<String> =
        CursorUtility.getChats().filter { it.status in OPEN_STATUSES }.mapNotNull { it.chid }

    /** Chids of the stored chats an operator or bot is attending (status 2). */
    @JvmStatic
    fun getConnectedChatIds(): List<String> = getChatsWithStatus(SalesIQChat.STATUS_OPEN).mapNotNull { it.chid }

    /**
     * Loads every stored chat and filters it in memory; getConnectedChatIds and hasQueuedChat
     * build on this.
     */
    internal fun getChatsWithStatus(status: Int): List<SalesIQChat> = CursorUtility.getChats().filter { it.status == status }

    /** What a host app is handed for [chat]. */
    @JvmStatic
    fun getVisitorChatObject(chat: SalesIQChat): VisitorChat? = VisitorChat.from(chat)

    /** The number of unread messages from operators and bots over all stored chats. */
    @JvmStatic
    fun getBadgeCount(): Int {
        // getAnnonID creates and stores the visitor id when none exists yet, so counting can have
        // that side effect.
        val visitor = getAnnonID()
        return CursorUtility.getChats().sumOf { chat ->
            val chid = chat.chid ?: return@sumOf 0
            // Chats without a chid add nothing. A message counts when it is unread, was not sent
            // under the visitor's own id and is not a typing indicator; a null isTyping counts as
            // a real message. Two chats with 3 and 1 such messages give 4.
            CursorUtility.getMessages(chid).count { message ->
                !message.isRead && message.sender != visitor && message.isTyping != true
            }
        }
    }

    /** Tells the host's chat listener about [event] (e.g. "CHATVIEW_CLOSE") for [chat], on the main thread. */
    @JvmStatic
    fun triggerChatListener(event: String, chat: SalesIQChat?) {
        // Without a registered listener nothing is converted or posted.
        val listener = ZohoSalesIQ.Chat.getListener() ?: return
        // A null chat still reports the event, with a null VisitorChat.
        val visitorChat = chat?.let { getVisitorChatObject(it) }
        onMain { listener.handleEvent(event, visitorChat) }
    }

    /** Hands [count] unread messages to the host's badge listener, on the main thread. */
    @JvmStatic
    fun updateBadgeListener(count: Int) {
        val listener = ZohoSalesIQ.getBadgeListener() ?: return
        onMain { listener.onBadgeChange(count) }
    }

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs at once, before the caller continues; from any other
        // thread it is queued and runs later, so a caller cannot rely on it having run when the
        // call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    /** The visitor's anonymous id: "$" and a random id, made once and kept (preference "annon_id"). */
    @JvmStatic
    @Synchronized
    fun getAnnonID(): String {
        // An empty stored id is treated as missing and replaced.
        prefs().getString("annon_id", null)?.takeIf { it.isNotEmpty() }?.let { return it }
        // The id is "$" followed by the 32 hex digits of a random UUID with its dashes removed.
        val id = "$" + UUID.randomUUID().toString().replace("-", "")
        // @Synchronized, together with apply() updating memory before it returns, makes a second
        // caller read this id instead of creating another.
        prefs().edit().putString("annon_id", id).apply()
        return id
    }

    /** The visitor's device id given by the server (preference "avuid"). */
    @JvmStatic
    fun getAVUID(): String? = prefs().getString("avuid", null)

    /** The live session id given by the server (preference "sid"). */
    @JvmStatic
    fun getSID(): String? = prefs().getString("sid", null)

    /** The app id the host initialised the library with (preference "app_id"). */
    @JvmStatic
    fun getAppID(): String? = prefs().getString("app_id", null)

    /** The visitor's name as the host or a form answer set it (preference "visitor_name"). */
    @JvmStatic
    fun getVisitorName(): String? = prefs().getString(PreferenceKey.VisitorName.key, null)?.takeIf { it.isNotBlank() }

    @JvmStatic
    fun setCurrentChatID(chid: String?) {
        // A null id removes the key instead of writing null, so later reads get their defaults.
        prefs().edit().apply { if (chid == null) remove("current_chat_id") else putString("current_chat_id", chid) }.apply()
    }

    @JvmStatic
    fun setCurrentChatPKID(pkid: String?) {
        prefs().edit().apply { if (pkid == null) remove("current_chat_pkid") else putString("current_chat_pkid", pkid) }.apply()
    }

    @JvmStatic
    fun removeCurrentChatPKID() {
        prefs().edit().remove("current_chat_pkid").apply()
    }

    @JvmStatic
    fun removeActiveChatPKID() {
        prefs().edit().remove("active_chat_pkid").apply()
    }

    @JvmStatic
    fun isEmbedAllowed(): Boolean = bool("embed_allowed")

    /** Whether operators are online / inside business hours now. */
    @JvmStatic
    fun getEmbedStatus(): Boolean = bool("embed_status")

    @JvmStatic
    fun isAppEnabled(): Boolean = bool("app_enabled")

    @JvmStatic
    fun isChatEnabled(): Boolean = bool("chat_enabled")

    /** Chat is hidden now: hiding when offline is on and operators are offline. */
    @JvmStatic
    fun isHideWhenOffline(): Boolean = bool("hide_when_offline") && !getEmbedStatus()

    /** A chat may be started now: operators are online, or offline chats are enabled. */
    @JvmStatic
    fun enableChatInOfflineMode(): Boolean = getEmbedStatus() || bool("offline_chat_enabled")

    @JvmStatic
    fun isHideOutsideBusinessHours(): Boolean = bool("hide_outside_business_hours")

    @JvmStatic
    fun isReopenEnabled(): Boolean = bool("reopen_enabled")

    /**
     * The switch is inverted: when "multiple_chats_enabled" is absent, multiple chats count as
     * disabled.
     */
    @JvmStatic
    fun isMultipleChatsDisabled(): Boolean = !bool("multiple_chats_enabled")

    @JvmStatic
    fun isConversationEnabled(): Boolean = bool("conversation_enabled")

    @JvmStatic
    fun isArticlesEnabled(): Boolean = bool("articles_enabled")

    /** Whether past conversations may be kept on the device. */
    @JvmStatic
    fun isConversationAllowedFromSalesIQ(): Boolean = bool("conversation_allowed", true)

    /**
     * Both showFileShare and ConfigUtil.isFileSharingEnabled depend on this switch.
     */
    @JvmStatic
    fun isFileSharingEnabled(): Boolean = bool("file_sharing_enabled")

    /** The "share file" option of the attachment menu (file sharing itself must be on). */
    @JvmStatic
    fun showFileShare(): Boolean = isFileSharingEnabled() && bool("file_picker_enabled", true)

    @JvmStatic
    fun canShowScreenshotOption(): Boolean = bool("screenshot_enabled")

    @JvmStatic
    fun isEmailTranscriptOptionEnabled(): Boolean = bool("email_transcript_enabled")

    /** The host's choice to show the e-mail transcript menu item (preference "show_email_transcript"). */
    @JvmStatic
    fun showEmailTranscript(): Boolean = bool("show_email_transcript", true)

    @JvmStatic
    fun showVisitorName(): Boolean = bool("show_visitor_name")

    @JvmStatic
    fun canShowAdvertiseBadge(): Boolean = bool("advertise_badge_enabled")

    /** The offline banner text of the configuration, or the bundled one. */
    @JvmStatic
    fun getOfflineMessage(context: Context): String =
        prefs().getString("offline_message", null)?.takeIf { it.isNotBlank() }
            ?: context.getString(R.string.livechat_offline_message)

    /** Seconds a visitor waits for an operator before the chat is missed (0 = no waiting timer). */
    @JvmStatic
    fun getChatWaitingTime(): Long = prefs().getLong("chat_waiting_time", 0L)

    @JvmStatic
    fun isFormEnabled(): Boolean = bool("form_enabled")

    @JvmStatic
    fun isFormContextStarted(): Boolean = bool("form_context_started")

    @JvmStatic
    fun setFormContextStarted() {
        // The flag stays set until setFormContextCompleted removes it.
        prefs().edit().putBoolean("form_context_started", true).apply()
    }

    @JvmStatic
    fun isProActiveFormContextStarted(): Boolean = bool("proactive_form_context_started")

    @JvmStatic
    fun setProActiveFormContextStarted() {
        prefs().edit().putBoolean("proactive_form_context_started", true).apply()
    }

    /** The form has been answered: neither the form context nor the proactive one is running. */
    @JvmStatic
    fun setFormContextCompleted() {
        // Removing both keys makes both started checks return false, the same as never having
        // started.
        prefs().edit().remove("form_context_started").remove("proactive_form_context_started").apply()
    }

    /** Whether [suggestions] exist and are all department choices. */
    @JvmStatic
    fun hasOnlyDepartmentsSuggestions(suggestions: List<FormUtils.Suggestion>?): Boolean =
        !suggestions.isNullOrEmpty() && suggestions.all { it.isDepartment }

    /** Whether [form] asks for nothing but a department (every question offers only department choices). */
    @JvmStatic
    fun hasOnlyDepartmentsSuggestions(form: FormUtils.Form?): Boolean =
        form != null && form.questions().all { hasOnlyDepartmentsSuggestions(it.meta().suggestions()) }

    /** Whether exactly one of [departments] is a department the conversation [conversationId] may use. */
    @JvmStatic
    fun hasOnlySingleDepartment(conversationId: String?, departments: List<Department>?): Boolean {
        // An empty or null list returns false before the configuration is read.
        if (departments.isNullOrEmpty()) return false
        // The ids are filtered again through the configuration and the chat's department: with [a,
        // b] configured and the chat in a, only [a] remains, which gives true. Availability is not
        // considered.
        return DepartmentUtils.getDepartments(false, departments.map { it.id }, conversationId).size == 1
    }

    /** Whether [form]'s department choices leave exactly one department for the conversation [conversationId]. */
    @JvmStatic
    fun hasOnlySingleDepartment(conversationId: String?, form: FormUtils.Form?): Boolean {
        // Suggestions that are not departments, and suggestions without an id, are left out before
        // counting.
        val ids = FormUtils.departmentSuggestions(form).mapNotNull { it.id }
        if (ids.isEmpty()) return false
        return DepartmentUtils.getDepartments(false, ids, conversationId).size == 1
    }

    /**
     * As [hasOnlySingleDepartment] (conversation, form); with [extractQna] a chat that already got its
     * department from the earlier answers also counts as having a single one.
     */
    @JvmStatic
    fun hasOnlySingleDepartment(form: FormUtils.Form?, extractQna: Boolean, conversationId: String?): Boolean {
        // The parameter order differs from the two-argument overloads; with extractQna false this
        // is exactly hasOnlySingleDepartment(conversationId, form).
        if (extractQna && !getChatFromConvID(conversationId)?.deptid.isNullOrEmpty()) return true
        return hasOnlySingleDepartment(conversationId, form)
    }

    /**
     * Fetches the configuration (with the form) from the server on a background thread, then runs
     * [onComplete] on the main thread, whether the fetch succeeded or not. A sync already running is
     * not repeated; [onComplete] then runs once that one ends.
     */
    @JvmStatic
    fun syncFormConfiguration(onComplete: () -> Unit) {
        // The callback is queued before the running check, so a caller that arrives during a sync
        // is still served when that sync ends.
        synchronized(pendingSyncCallbacks) { pendingSyncCallbacks.add(onComplete) }
        // When beginFormConfigurationSync returns false a sync is already running, and that sync
        // will also run this callback.
        if (!AppConfigUtil.beginFormConfigurationSync()) return
        MobilistenCoroutine.applicationScope.launch {
            try {
                ChatStartupThread.fetchConfiguration()
            } catch (e: Throwable) {
                // Catching Throwable lets a failing fetch still reach the finally block, so every
                // waiting callback runs.
                log(e)
            } finally {
                val callbacks = synchronized(pendingSyncCallbacks) {
                    // Ending the sync and taking the list in one locked step means any callback
                    // added later is added after the flag is cleared, so its own begin call is not
                    // turned away by this finished sync.
                    AppConfigUtil.endFormConfigurationSync()
                    pendingSyncCallbacks.toList().also { pendingSyncCallbacks.clear() }
                }
                // All callbacks run in registration order, in one main-thread block.
                onMain { callbacks.forEach { it() } }
            }
        }
    }

    /**
     * The list is also its own lock and is touched only inside synchronized blocks, since a
     * mutable list is not thread-safe.
     */
    private val pendingSyncCallbacks = mutableListOf<() -> Unit>()

    /** 0 = no chat consent, 1 = consent asked before the first question. */
    @JvmStatic
    fun getChatConsentConfig(): Int = prefs().getLong("chat_consent_config", 0L).toInt()

    /** Whether consent must still be asked: it is configured and the visitor has not accepted it yet. */
    @JvmStatic
    fun requireChatGDPRConsent(): Boolean = getChatConsentConfig() == 1 && !bool("chat_gdpr_consent")

    /**
     * Absent content gives an empty string, not null.
     */
    @JvmStatic
    fun getChatConsentContent(): String = prefs().getString("chat_consent_content", null).orEmpty()

    /**
     * A blank address counts as none.
     */
    @JvmStatic
    fun getChatConsentPolicyUrl(): String? = prefs().getString("chat_consent_policy_url", null)?.takeIf { it.isNotBlank() }

    @JvmStatic
    fun getChatConsentPositiveButtonContent(): String? = prefs().getString("chat_consent_positive_button", null)

    @JvmStatic
    fun getChatConsentNegativeButttonContent(): String? = prefs().getString("chat_consent_negative_button", null)

    @JvmStatic
    fun creditCardMaskEnabled(): Boolean = bool("credit_card_mask_enabled")

    /**
     * Matches a digit followed by more digits, each optionally preceded by one space or dash:
     * "1234 5678-90" is one run, while a double space or a letter ends it.
     */
    private val digitRun = Regex("\\d(?:[ -]?\\d)*")

    /**
     * Whether [text] holds a card number: a run of 13 to 19 digits (single spaces or dashes allowed
     * between digits) that passes the Luhn check. In a longer run, every sequence of whole digit groups
     * (as split by the separators) of 13 to 19 digits is tried.
     */
    @JvmStatic
    fun hasCreditCardNumberOccurence(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        for (match in digitRun.findAll(text)) {
            // The regex places every separator between digits, so no group is empty.
            val groups = match.value.split(' ', '-')
            for (start in groups.indices) {
                val digits = StringBuilder()
                // Each start group is extended one group at a time: with groups of 3, 4, 4, 4 and
                // 4 digits, the first group reaches the check at 15 and 19 digits, and the second
                // at 16.
                for (end in start until groups.size) {
                    digits.append(groups[end])
                    // Past 19 digits no longer stretch from this start can match, so the inner
                    // loop stops; a single group of more than 19 digits is never tested.
                    if (digits.length > 19) break
                    if (digits.length >= 13 && luhnValid(digits)) return true
                }
            }
        }
        return false
    }

    /** [text] with every digit but the last four of each card number (as [hasCreditCardNumberOccurence] finds them) masked by '*'. */
    @JvmStatic
    fun maskCreditCardNumbers(text: String?): String? = text?.let {
        // Each run is tested as a whole and masked as a whole: every digit before the run's last
        // four characters becomes '*' and separators stay, even when only part of the run passed
        // the check.
        digitRun.replace(it) { run ->
            if (!hasCreditCardNumberOccurence(run.value)) run.value else run.value.dropLast(4).replace(Regex("\\d"), "*") + run.value.takeLast(4)
        }
    }

    private fun luhnValid(digits: CharSequence): Boolean {
        var sum = 0
        var double = false
        // Walks from the rightmost digit, doubling every second one and subtracting 9 from doubled
        // values above 9: "18" gives 8 + 2 = 10, a multiple of 10, so it passes.
        for (i in digits.length - 1 downTo 0) {
            var d = digits[i] - '0'
            if (double) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
            double = !double
        }
        return sum % 10 == 0
    }

    /** [value] as an Int, held to Int's range. */
    @JvmStatic
    fun getInteger(value: Long): Int = value.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

    /** A number as Long, a numeric text parsed, anything else 0. */
    @JvmStatic
    fun getLong(value: Any?): Long = when (value) {
        is Number -> value.toLong()
        is CharSequence -> value.toString().trim().toLongOrNull() ?: value.toString().trim().toDoubleOrNull()?.toLong() ?: 0L
        else -> 0L
    }

    /** [value] as text; "" for null. */
    @JvmStatic
    fun getString(value: Any?): String = value?.toString() ?: ""

    /**
     * Whole seconds left of a period of [durationInSec] seconds that started at [startTime], by the
     * server clock; negative once it is over. [startTime] is epoch seconds (as the queue times are
     * stored) or epoch milliseconds (as message and timer times are): values below 10^11 are seconds.
     */
    @JvmStatic
    fun getTimeRemaining(startTime: Long, durationInSec: Int): Long {
        // Every current millisecond timestamp lies above 10^11 and every current seconds timestamp
        // below it, so this threshold tells the two units apart.
        val startMillis = if (startTime < 100_000_000_000L) startTime * 1000L else startTime
        // durationInSec is widened to Long before the multiplication, so long durations cannot
        // overflow Int.
        val remainingMillis = startMillis + durationInSec * 1000L - TimeUtils.getServerTime()
        // Rounding up keeps a partial second: 34.2 s left gives 35. Just after the end, -0.5 s
        // rounds to 0, so the result turns negative only one full second past the end.
        return ceil(remainingMillis / 1000.0).toLong()
    }

    /** [text] with HTML character references (&amp;amp; &amp;lt; &amp;#39; &amp;#x27; ...) turned back into characters. */
    @JvmStatic
    fun unescapeHtml(text: String?): String? {
        // Text without '&' is returned as it is, without running the regex.
        if (text == null || '&' !in text) return text
        // A reference needs its closing ';': "&#39;" and "&#x27;" become an apostrophe, while
        // "&amp" without the semicolon and unknown names such as "&copy;" are left as written.
        return Regex("&(#[xX][0-9a-fA-F]+|#\\d+|[a-zA-Z]+);").replace(text) { m ->
            val entity = m.groupValues[1]
            when {
                entity.startsWith("#x") || entity.startsWith("#X") ->
                    entity.substring(2).toIntOrNull(16)?.let { String(Character.toChars(it)) } ?: m.value
                // Decimal and hex numbers too large for Int fail toIntOrNull and stay as written.
                entity.startsWith("#") -> entity.substring(1).toIntOrNull()?.let { String(Character.toChars(it)) } ?: m.value
                else -> NAMED_ENTITIES[entity] ?: m.value
            }
        }
    }

    private val NAMED_ENTITIES = mapOf(
        "amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00A0"
    )

    @JvmStatic
    fun log(message: String?) {
        // Each message goes both to logcat under "Mobilisten" and to LogsUtil's own log.
        Log.d(TAG, message ?: "null")
        LogsUtil.addLog(Log.DEBUG, message)
    }

    @JvmStatic
    fun log(throwable: Throwable?) {
        // A null throwable is still logged, with "error" as its logcat message.
        Log.e(TAG, throwable?.message ?: "error", throwable)
        LogsUtil.addLog(Log.ERROR, throwable?.message, throwable)
    }

    /** Opens [url] in the browser (or the app that handles it); nothing when none does. */
    @JvmStatic
    fun openUrl(url: String) {
        val activity = ActivityTracker.getCurrentActivity()
        val context: Context = activity ?: MobilistenInitProvider.applicationContext() ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from the application context, which has no task of its own,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // Uri.parse does not validate, so a malformed url shows up here as no matching app and
            // is only logged.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            log(e)
        }
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Flags of 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View?) {
        view ?: return
        // Focus is requested first because the input method shows only for the focused view.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Gives [view] the theme's borderless selectable-item (ripple) background. */
    @JvmStatic
    fun applySelectableItemBackground(view: View) {
        val value = TypedValue()
        // The attribute is resolved with references followed, and the background is set only when
        // it resolves to an actual resource; otherwise the view keeps its current background.
        if (view.context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true) && value.resourceId != 0) {
            view.setBackgroundResource(value.resourceId)
        }
    }

    /** A copy of drawable [resId] tinted with [color]; null when it does not exist. */
    @JvmStatic
    fun changeDrawableColor(context: Context, @DrawableRes resId: Int, color: Int): Drawable? {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        val drawable = ContextCompat.getDrawable(context, resId)?.mutate() ?: return null
        // SRC_ATOP paints the color only where the drawable is opaque, keeping its shape and
        // transparency.
        drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }
}
