/*
 * Runs the client against TestServer under Robolectric: a test starts a chat there, waits for the
 * connection, makes the server act, then polls with waitFor until the effect appears in the local
 * store, the connection status or the server's records; tearDown closes the server after each
 * test.
 */
package com.zoho.livechat.android.messaging.wms.common

import com.zoho.livechat.android.comm.LiveChatAdapter
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.utils.LiveChatUtil
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WmsUtilTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun operatorAcceptAndReplyReachTheStoreAndTheScreen() {
        val chat = server.startedChat()
        assertTrue(WmsUtil.waitForConnection())
        // Once connected, the current session is the locally kept SID.
        assertEquals(LiveChatUtil.getSID(), WmsUtil.getCurrentSession())

        server.store.accept(chat.visitorid, "op1", "Olivia", "olivia@example.com")
        server.store.reply(chat.visitorid, "How can I help?")

        // Only the reply is awaited; the status and attender checks after it do not poll, so they
        // need the accept stored by then.
        assertTrue(waitFor { CursorUtility.getMessages(chat.chid).any { it.content == "How can I help?" } })
        val stored = CursorUtility.getChat(chat.chid)!!
        assertEquals(SalesIQChat.STATUS_OPEN, stored.status)
        assertEquals("Olivia", stored.attenderName)
        assertEquals("Olivia", CursorUtility.getMessages(chat.chid).last().displayName)
        assertTrue(server.refreshedChids().contains(chat.chid))
    }

    @Test
    fun enqueuedTaskRunsOnceConnectedAndTheStatusFollowsTheServer() {
        server.startedChat()
        var ran = false
        WmsUtil.enqueue { ran = true }

        assertTrue(waitFor { ran && LiveChatAdapter.getConnectionStatus() == LiveChatAdapter.Status.CONNECTED })

        // Stopping the server must take the status off CONNECTED and clear the session.
        server.server.stop()
        assertTrue(waitFor { LiveChatAdapter.getConnectionStatus() != LiveChatAdapter.Status.CONNECTED })
        assertNull(WmsUtil.getCurrentSession())
    }
}
