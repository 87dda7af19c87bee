/*
 * Tests bot selection and the bookkeeping of waiting chats. The first test stores a JSON array
 * under the "bots" preference and queries UTSUtil. The second saves waiting details under an
 * acknowledgement key through UtsHelper and checks that a send clears both the details and the
 * active key.
 */
package com.zoho.salesiqembed.android.tracking

import com.zoho.livechat.android.modules.conversations.data.local.WaitingChatDetails
import com.zoho.livechat.android.modules.uts.ui.helpers.UtsHelper
import com.zoho.livechat.android.utils.MobilistenUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UTSUtilTest {

    @Test
    fun botIsChosenByTriggerAndDepartment() {
        MobilistenUtil.SharedPreferences.getPreferences().edit().putString(
            "bots",
            """[{"id":"b1","name":"Sales bot","trigger":"widget_interaction","department":"Sales","custom_actions":["a1"]},
                {"id":"b2","name":"Any bot","trigger":"widget_interaction"},
                {"id":"b3","name":"Other","trigger":"page_visit"}]"""
        ).commit()
        // A bot whose department matches wins over one without a department, and the match ignores
        // case: "sales" finds "Sales". An unmatched department falls back to the bot with no
        // department, and a trigger no bot has gives null.
        assertEquals("b1", UTSUtil.getBot("widget_interaction", "sales")?.id)
        assertEquals("b2", UTSUtil.getBot("widget_interaction", "Support")?.id)
        assertNull(UTSUtil.getBot("chat_close", null))
        assertEquals(listOf("a1"), UTSUtil.getCustomActions("b1"))
    }

    @Test
    fun sendingAMessageEndsTheWaitForTheBot() {
        UtsHelper.saveWaitingChatDetails("ack1", WaitingChatDetails("b1", "Bot", null, "ack1"))
        UtsHelper.setActiveAcknowledgementKey("ack1")
        assertEquals("b1", UtsHelper.getWaitingChatDetails("ack1")?.botId)
        UtsHelper.onSendButtonClicked("ack1")
        assertNull(UtsHelper.getWaitingChatDetails("ack1"))
        assertNull(UtsHelper.getActiveAcknowledgementKey())
    }
}
