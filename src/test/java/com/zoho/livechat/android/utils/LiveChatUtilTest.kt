/*
 * Exercises LiveChatUtil, AppConfigUtil and MobilistenUtil against the shared preferences and the
 * chat table written through CursorUtility. Each test starts from cleared preferences and stores
 * chats with saveChat where it needs them. It then reads back id lookups, id lists derived from
 * status, configuration flags and the card-number check.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveChatUtilTest {

    /**
     * A getter, so every use fetches the preferences again rather than holding one instance from
     * construction.
     */
    private val prefs get() = MobilistenUtil.SharedPreferences.getPreferences()

    @Before
    fun clearPreferences() {
        // commit rather than apply, so the clear is written before the test body reads any flag.
        prefs.edit().clear().commit()
    }

    /**
     * Stores a chat with a fixed time of 1000; visitorId may be null, as for the waiting chat
     * below.
     */
    private fun saveChat(chid: String, convId: String, visitorId: String?, status: Int) =
        CursorUtility.syncConversation(SalesIQChat(convId, chid, visitorId, 1000L, status))

    @Test
    fun chatIsFoundByEachKindOfId() {
        saveChat("chat-1", "conv-1", "vc-1", SalesIQChat.STATUS_OPEN)
        saveChat("chat-2", "conv-2", null, SalesIQChat.STATUS_WAITING)

        assertEquals("conv-1", LiveChatUtil.getChat("chat-1")?.convID)
        assertEquals("chat-2", LiveChatUtil.getChatFromConvID("conv-2")?.chid)
        // getChatWithAnyId matches the chid, the conversation id or the visitor id, and gives null
        // when none of them matches.
        assertEquals("chat-1", LiveChatUtil.getChatWithAnyId("chat-1")?.chid)
        assertEquals("chat-1", LiveChatUtil.getChatWithAnyId("conv-1")?.chid)
        assertEquals("chat-1", LiveChatUtil.getChatWithAnyId("vc-1")?.chid)
        assertNull(LiveChatUtil.getChatWithAnyId("unknown"))
        assertNull(LiveChatUtil.getChat(null))
    }

    @Test
    fun openAndConnectedChatIdsFollowTheStatus() {
        saveChat("waiting", "c1", null, SalesIQChat.STATUS_WAITING)
        saveChat("open", "c2", "v2", SalesIQChat.STATUS_OPEN)
        saveChat("missed", "c3", "v3", SalesIQChat.STATUS_MISSED)
        saveChat("ended", "c4", "v4", SalesIQChat.STATUS_CLOSED)
        saveChat("form", "c7", null, SalesIQChat.STATUS_FORM)

        // Open ids cover waiting, open and form chats but not missed or closed ones, compared as a
        // set because order is not checked; only the open chat counts as connected.
        assertEquals(setOf("waiting", "open", "form"), LiveChatUtil.getAllOpenChatIds().toSet())
        assertEquals(listOf("open"), LiveChatUtil.getConnectedChatIds())
    }

    @Test
    fun offlineSettingsFoldInTheOperatorsOnlineStatus() {
        // With embed_status false the stored settings apply as written. Once embed_status is true,
        // hiding reads false and offline chat reads true, whatever the other two keys hold.
        prefs.edit().putBoolean("hide_when_offline", true).putBoolean("offline_chat_enabled", false)
            .putBoolean("embed_status", false).commit()
        assertTrue(LiveChatUtil.isHideWhenOffline())
        assertFalse(LiveChatUtil.enableChatInOfflineMode())

        prefs.edit().putBoolean("embed_status", true).commit()
        assertFalse(LiveChatUtil.isHideWhenOffline())
        assertTrue(LiveChatUtil.enableChatInOfflineMode())
    }

    @Test
    fun availabilitySettingsReadTheConfigurationKeys() {
        // With nothing stored, the app counts as unconfigured, embedding is refused and multiple
        // chats read as disabled.
        assertFalse(AppConfigUtil.isConfigured())
        assertFalse(LiveChatUtil.isEmbedAllowed())
        assertTrue(LiveChatUtil.isMultipleChatsDisabled())

        prefs.edit().putBoolean("app_enabled", true).putBoolean("embed_allowed", true).putBoolean("chat_enabled", true)
            .putBoolean("reopen_enabled", true).putBoolean("multiple_chats_enabled", true)
            .putBoolean("sdk_disabled", true).commit()
        assertTrue(AppConfigUtil.isConfigured())
        assertTrue(LiveChatUtil.isEmbedAllowed() && LiveChatUtil.isAppEnabled() && LiveChatUtil.isChatEnabled())
        assertTrue(LiveChatUtil.isReopenEnabled())
        assertFalse(LiveChatUtil.isMultipleChatsDisabled())
        assertTrue(MobilistenUtil.isSdkDisabled())
    }

    @Test
    fun creditCardNumbersNeedThirteenToNineteenDigitsPassingLuhn() {
        // The number may sit among words or be split by spaces or dashes, and a trailing group of
        // other digits does not stop a match.
        assertTrue(LiveChatUtil.hasCreditCardNumberOccurence("my card is 4111 1111 1111 1111 thanks"))
        assertTrue(LiveChatUtil.hasCreditCardNumberOccurence("5500-0000-0000-0004"))
        assertTrue(LiveChatUtil.hasCreditCardNumberOccurence("4111 1111 1111 1111 2025"))
        // One digit changed: Luhn fails.
        assertFalse(LiveChatUtil.hasCreditCardNumberOccurence("4111 1111 1111 1112"))
        // Passes Luhn but only 12 digits.
        assertFalse(LiveChatUtil.hasCreditCardNumberOccurence("4111 1111 1117"))
        assertFalse(LiveChatUtil.hasCreditCardNumberOccurence(null))
    }
}
