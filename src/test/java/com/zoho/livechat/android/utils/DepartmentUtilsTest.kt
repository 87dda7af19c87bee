/*
 * Checks department lists against settings written to shared preferences before each test. The
 * settings hold two departments, d1 available and d2 not, plus an enabled conversation form. The
 * form's single field suggests d2 and an unknown x. DepartmentUtils and the form helpers both read
 * these settings.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DepartmentUtilsTest {

    private val prefs get() = MobilistenUtil.SharedPreferences.getPreferences()

    @Before
    fun configure() {
        // clear() runs first, so settings left by a previous test cannot change the lists.
        prefs.edit().clear()
            .putString(
                "departments",
                """[{"id":"d1","name":"Sales","available":true},{"id":"d2","name":"Support","available":false}]"""
            )
            .putBoolean("form_enabled", true)
            .putString(
                "form",
                """{"type":"conversation","name":"Bot","fields":[{"id":"dept","text":"Which?",
                   "meta":{"suggestions":[{"id":"d2","text":"Support","type":"department"},
                                          {"id":"x","text":"Unknown","type":"department"}]}}]}"""
            )
            .commit()
    }

    @Test
    fun departmentsFollowAvailabilityAndTheChatsDepartment() {
        assertEquals(listOf("d1", "d2"), DepartmentUtils.getDepartments(false, null, null).map { it.id })
        // Asking for available departments only drops d2.
        assertEquals(listOf("d1"), DepartmentUtils.getDepartments(true, null, null).map { it.id })
        CursorUtility.syncConversation(SalesIQChat("conv-9", "chat-9", null, 1L, 1).apply { deptid = "d2" })
        // For a conversation whose chat has department d2, only d2 is returned, even though d2 is
        // unavailable.
        assertEquals(listOf("d2"), DepartmentUtils.getDepartments(true, null, "conv-9").map { it.id })
        // The lookup by name finds Support from the lower-case "support".
        assertEquals("d2", DepartmentsUtil.getDepartmentId("support"))
    }

    @Test
    fun formOfferingOneConfiguredDepartmentHasASingleDepartment() {
        val form = AppConfigUtil.getFormConfiguration()
        assertEquals("conversation", form?.type)
        assertTrue(LiveChatUtil.hasOnlyDepartmentsSuggestions(form))
        assertTrue(LiveChatUtil.hasOnlySingleDepartment(null, form))
        // The suggestion x matches no configured department, so only d2 remains and the form
        // counts as single-department, while the full configuration with d1 and d2 does not.
        assertEquals(listOf("d2"), FormUtils.getDepartments().map { it.id })
        assertFalse(LiveChatUtil.hasOnlySingleDepartment(null, DepartmentUtils.getDepartmentConfig()))
    }
}
