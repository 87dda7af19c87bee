/*
 * Runs ChatStartupThread against a TestServer serving a fixed configuration. It checks that each
 * JSON value is stored in the preferences with a matching type: booleans, whole numbers as longs,
 * fractions as floats, strings, and arrays as compact JSON text. It also checks for a positive
 * config_fetched_time.
 */
package fu

import com.zoho.livechat.android.utils.MobilistenUtil
import network.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatStartupThreadTest {

    private val server = TestServer(
        """{"reopen_enabled": true, "chat_waiting_time": 120, "ratio": 1.5, "offline_message": "Back soon",
           "departments": [{"id": "d1", "name": "Sales", "available": true}]}"""
    )

    @After
    fun tearDown() = server.close()

    @Test
    fun configurationIsKeptInThePreferencesByType() {
        // join with a timeout returns after ten seconds even if the thread is still running, so a
        // stalled fetch fails the assertions instead of hanging.
        ChatStartupThread("app-1").apply { start() }.join(10_000)

        val prefs = MobilistenUtil.SharedPreferences.getPreferences()
        assertTrue(prefs.getBoolean("reopen_enabled", false))
        assertEquals(120L, prefs.getLong("chat_waiting_time", 0))
        assertEquals(1.5f, prefs.getFloat("ratio", 0f))
        assertEquals("Back soon", prefs.getString("offline_message", null))
        assertEquals("""[{"id":"d1","name":"Sales","available":true}]""", prefs.getString("departments", null))
        assertTrue(prefs.getLong("config_fetched_time", 0) > 0)
    }
}
