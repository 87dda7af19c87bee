/*
 * Forwards lookups of a department by id to DepartmentUtils.getDepartment, which never returns
 * null.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.models.Department

/** Department lookup by id; one helper with [DepartmentUtils], which holds the logic. */
object DepartmentLookup {
    @JvmStatic
    fun getDepartment(departmentId: String?): Department = DepartmentUtils.getDepartment(departmentId)
}
