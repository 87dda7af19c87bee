/*
 * Tests PreferenceUtil.putValue and ChatPrefs against the library's shared preferences.
 */
package preferences

import android.net.Uri
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.utils.ChatPrefs
import com.zoho.livechat.android.utils.MobilistenUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceUtilTest {

    private val prefs = MobilistenUtil.SharedPreferences.getPreferences()

    @Test
    fun eachBasicTypeIsWrittenWithItsTypedPutAndNullRemoves() {
        // A PreferenceKey is stored under its own key string, here visitor_name; a plain String
        // key is used as given.
        PreferenceUtil.putValue(prefs, PreferenceKey.VisitorName, "Ann")
        PreferenceUtil.putValue(prefs, "count", 3L)
        // A Double is stored as a float, so it reads back with getFloat as 0.5f.
        PreferenceUtil.putValue(prefs, "ratio", 0.5)
        assertEquals("Ann", prefs.getString("visitor_name", null))
        assertEquals(3L, prefs.getLong("count", 0L))
        assertEquals(0.5f, prefs.getFloat("ratio", 0f))

        // Null removes the key instead of storing a value; a type with no typed put, such as a
        // List, throws IllegalArgumentException.
        PreferenceUtil.putValue(prefs, PreferenceKey.VisitorName, null)
        assertFalse(prefs.contains("visitor_name"))
        assertThrows(IllegalArgumentException::class.java) { PreferenceUtil.putValue(prefs, "list", listOf(1)) }
    }

    @Test
    fun chatPrefsReadBackWhatTheyWrite() {
        val photo = Uri.parse("content://com.zoho.livechat.android.siqfileprovider/cache/photo.jpg")
        // pendingFileUri reads back as an equal Uri, and assigning null clears it.
        ChatPrefs.pendingFileUri = photo
        ChatPrefs.setFormPending(true)
        assertEquals(photo, ChatPrefs.pendingFileUri)
        assertTrue(ChatPrefs.isFormPending())

        ChatPrefs.pendingFileUri = null
        assertNull(ChatPrefs.pendingFileUri)
    }
}
