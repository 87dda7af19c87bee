/*
 * Reads the department list stored in preferences, parsing its JSON afresh on every call, and
 * answers the department questions of chats and forms: which departments a chat may use, one
 * department by id, and an id by name. It also decides when the stored configuration is stale and
 * whether any stored chat is queued. FormUtils and LiveChatUtil call getDepartments with
 * department ids taken from forms or lists.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.models.Department
import com.zoho.livechat.android.models.SalesIQChat
import org.json.JSONArray

/**
 * The departments of the configuration (key "departments": [{"id", "name", "available"}]).
 * DepartmentLookup and DepartmentsUtil delegate here.
 */
object DepartmentUtils {

    private fun prefs() = MobilistenUtil.SharedPreferences.getPreferences()

    /** Every configured department, in configuration order; null when the configuration has no "departments". */
    private fun configuredDepartments(): List<Department>? {
        val json = prefs().getString("departments", null) ?: return null
        // Entries that are not objects or that lack an id are dropped; a parse failure is logged
        // and yields null, the same as no departments stored.
        return try {
            val array = JSONArray(json)
            (0 until array.length()).mapNotNull { i ->
                val obj = array.optJSONObject(i) ?: return@mapNotNull null
                val id = obj.optString("id", "")
                if (id.isEmpty()) null else Department(id, obj.optString("name", ""), obj.optBoolean("available", false))
            }
        } catch (e: Exception) {
            LiveChatUtil.log(e)
            null
        }
    }

    /**
     * The departments a chat may use: the configured ones, only the available ones when [onlyAvailable],
     * only those whose id is in [allowedIds] when given. When [conversationId] names a stored chat that
     * already has a configured department, that department alone is returned.
     */
    @JvmStatic
    fun getDepartments(onlyAvailable: Boolean, allowedIds: Collection<String>?, conversationId: String?): List<Department> {
        var departments = configuredDepartments().orEmpty()
        // An allowed-id list that is empty, not null, leaves no departments.
        if (allowedIds != null) departments = departments.filter { it.id in allowedIds }
        val chatDeptId = conversationId?.let { LiveChatUtil.getChatFromConvID(it) }?.deptid
        if (!chatDeptId.isNullOrEmpty()) {
            // The chat's own department wins over availability because that filter runs later:
            // with allowed [a, b], a chat in unavailable b and onlyAvailable true, the result is
            // [b]. A chat department outside the filtered list is ignored.
            departments.firstOrNull { it.id == chatDeptId }?.let { return listOf(it) }
        }
        if (onlyAvailable) departments = departments.filter { it.isAvailable }
        return departments
    }

    /**
     * The configured department with [departmentId]. A department the configuration does not list
     * (or a null id) is returned with an empty name and the brand's overall online status as its
     * availability.
     */
    @JvmStatic
    fun getDepartment(departmentId: String?): Department =
        configuredDepartments()?.firstOrNull { it.id == departmentId }
            ?: Department(departmentId.orEmpty(), "", LiveChatUtil.getEmbedStatus())

    /** The id of the configured department named [name] (case-insensitive), or [name] itself when it is an id. */
    @JvmStatic
    fun getDepartmentId(name: String?): String? {
        if (name.isNullOrBlank()) return null
        val departments = configuredDepartments().orEmpty()
        // The name is trimmed for the name match but not for the id match, and a name match comes
        // first: " Sales " finds a department named "sales".
        return departments.firstOrNull { it.name.equals(name.trim(), true) }?.id
            ?: departments.firstOrNull { it.id == name }?.id
    }

    /** The configured departments, or null when the configuration has none. */
    @JvmStatic
    fun getDepartmentConfig(): List<Department>? = configuredDepartments()?.takeIf { it.isNotEmpty() }

    /** The pre-chat form when forms are enabled, else null. */
    @JvmStatic
    fun getFormConfig(): FormUtils.Form? = if (LiveChatUtil.isFormEnabled()) AppConfigUtil.getFormConfiguration() else null

    /**
     * Whether the configuration (and with it the departments) should be fetched again: none stored yet,
     * or older than "config_refresh_interval" seconds (by "config_fetched_time").
     */
    @JvmStatic
    fun shouldFetchConfig(): Boolean {
        if (!AppConfigUtil.isConfigured()) return true
        val interval = prefs().getLong("config_refresh_interval", 0L)
        // A missing or non-positive interval means a stored configuration never expires.
        if (interval <= 0L) return false
        val fetchedAt = prefs().getLong("config_fetched_time", 0L)
        // The interval is in seconds and the times are in milliseconds: with an interval of 3600
        // and a fetch two hours ago, 7,200,000 exceeds 3,600,000, so it refetches. A missing fetch
        // time of 0 makes any positive interval stale.
        return System.currentTimeMillis() - fetchedAt > interval * 1000L
    }

    /** Whether any stored chat is waiting in a queue (status 1 with a queue position). */
    @JvmStatic
    fun hasQueuedChat(): Boolean = LiveChatUtil.getChatsWithStatus(SalesIQChat.STATUS_WAITING).any { it.queuePosition > 0 }
}
