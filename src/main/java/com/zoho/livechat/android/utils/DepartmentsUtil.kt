/*
 * Forwards name-to-id lookups to DepartmentUtils.getDepartmentId unchanged.
 */
package com.zoho.livechat.android.utils

/** Department lookup by name; one helper with [DepartmentUtils], which holds the logic. */
object DepartmentsUtil {
    @JvmStatic
    fun getDepartmentId(name: String?): String? = DepartmentUtils.getDepartmentId(name)
}
