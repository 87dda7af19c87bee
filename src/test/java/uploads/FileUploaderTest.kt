/*
 * Robolectric test for FileUploader. It uploads a temporary file into a started chat, then checks
 * three things: the completion callback, the last progress report, the local message row stored
 * under the given id, and that the server received exactly the file's bytes.
 */
package uploads

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.CursorUtility
import network.TestServer
import network.TestServer.Companion.await
import network.TestServer.Companion.idle
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUploaderTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun uploadStoresTheFileOnTheServerAndTheMessageLocally() {
        val chat = server.startedChat()
        // The bytes follow index mod 251, so a dropped, repeated or shifted chunk would change
        // what is compared at the end.
        val bytes = ByteArray(20_000) { (it % 251).toByte() }
        val file = File.createTempFile("photo", ".png").apply { writeBytes(bytes); deleteOnExit() }
        val results = mutableListOf<Pair<String?, Int>>()
        var progress = 0L to 0L

        // The callback records the chid and result code it gets. Exactly one call is expected,
        // carrying this chat's chid and 200.
        FileUploader("image", chat.visitorid, file.path, chat.chid, "up1") { chid, code, _ -> results.add(chid to code) }
            .apply { progressListener = { sent, total -> progress = sent to total } }
            .upload().await()
        idle()

        assertEquals(listOf(chat.chid to 200), results)
        // The last progress report must cover the whole file: 20000 sent of 20000.
        assertEquals(bytes.size.toLong() to bytes.size.toLong(), progress)
        val stored = CursorUtility.getMessage(chat.chid, "up1")!!
        assertEquals(Message.Type.Image, stored.messageType)
        assertEquals(file.name, stored.attachment!!.fileName)
        // The attachment's file id must lead to the same bytes in the server's store.
        assertArrayEquals(bytes, server.store.file(stored.attachment!!.fileId).bytes)
    }
}
