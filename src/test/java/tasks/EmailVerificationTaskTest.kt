/*
 * Runs EmailVerificationTask against a TestServer and collects each error callback in errors as a
 * pair of chid and code. For a known chat the address is recorded on the server and no error is
 * reported. An unknown visitor id reports INVALID_CONVERSATION_ID for the given chid.
 */
package tasks

import com.zoho.livechat.android.constants.SalesIQConstants.Error.Codes
import network.TestServer
import network.TestServer.Companion.await
import network.TestServer.Companion.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmailVerificationTaskTest {

    private val server = TestServer()
    /**
     * Empty at the start of each test, since JUnit builds a new instance for every test method.
     */
    private val errors = mutableListOf<Pair<String?, Int>>()

    @After
    fun tearDown() = server.close()

    @Test
    fun transcriptRequestRecordsTheAddress() {
        val chat = server.startedChat()

        EmailVerificationTask(chat.chid, chat.visitorid, listOf("ann@example.com")) { chid, code, _ -> errors.add(chid to code) }
            .start().await()
        // idle runs any callback posted to the main looper before errors is read.
        idle()

        assertEquals(listOf("ann@example.com"), server.store.find(chat.visitorid).transcriptEmails)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun unknownChatReportsInvalidConversationId() {
        EmailVerificationTask("chid-x", "vc-unknown", listOf("ann@example.com")) { chid, code, _ -> errors.add(chid to code) }
            .start().await()
        idle()

        assertEquals(listOf("chid-x" to Codes.INVALID_CONVERSATION_ID.code), errors)
    }
}
