package com.zoho.livechat.android.utils

import com.zoho.livechat.android.models.Department

/** Chat settings of the configuration used when a question is sent and a chat ends. */
object ChatConfig {

    /** The configured departments, or null when the configuration lists none. */
    @JvmStatic
    fun getDepartmentDetails(): List<Department>? = DepartmentUtils.getDepartmentConfig()

    /** The enabled form's question that asks for the department, or null. */
    @JvmStatic
    fun getDepartmentInfo(): FormUtils.Form? =
        DepartmentUtils.getFormConfig()?.questions()?.firstOrNull { q ->
            q.meta().suggestions().orEmpty().any { it.isDepartment }
        }

    /** Whether ending a chat also ends the visitor's session (configuration "end_session_enabled"). */
    @JvmStatic
    val isEnableEndSession: Boolean
        get() = MobilistenUtil.SharedPreferences.getPreferences().getBoolean("end_session_enabled", false)
}
