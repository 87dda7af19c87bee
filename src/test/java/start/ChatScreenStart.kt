/*
 * A manual end-to-end run rather than an assertion test. System properties choose the question,
 * the department and the PNG path, and each stage that does not complete fails through check with
 * a message. The server is stopped in finally, so a failed stage does not leave it running.
 */
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.gson.GsonBuilder
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper
import com.zoho.livechat.android.provider.CursorUtility
import com.zoho.livechat.android.ui.activities.ChatActivity
import fu.ChatStartupThread
import network.TestServer
import network.TestServer.Companion.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import results.ConversationDebugInfoFactory
import stubs.ChatServer
import java.io.File

/**
 * The start (README, "Start the chat screen"): runs the chat screen as a host app would, once. Kept out of
 * `mvn -B test` (surefire excludes it); run it with
 * `mvn -B test -Dtest=ChatScreenStart -Dquestion="..."` (optional: -Ddepartment=Support, -Dpng=path).
 *
 * It starts the chat-server replacement with chat-start-config.json (beside this file: two departments,
 * consent off), points the library's "server_url" at it, fetches the configuration (ChatStartupThread), calls
 * ConversationsHelper.startChat with the question, lets ChatActivity open and send it, draws the screen into a
 * PNG (native graphics) and prints its path, then prints the conversation the server holds.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ChatScreenStart {

    @Test
    fun start() {
        // takeIf drops blank values, so -Dquestion= with nothing after it falls back to the
        // default.
        val question = System.getProperty("question")?.takeIf { it.isNotBlank() } ?: "Hello, is anyone there?"
        val department = System.getProperty("department")?.takeIf { it.isNotBlank() } ?: "Sales"
        // absoluteFile resolves the path against the working directory, so the printed path is
        // complete.
        val png = File(System.getProperty("png")?.takeIf { it.isNotBlank() } ?: "target/chat-screen.png").absoluteFile
        val server = ChatServer.start(File("src/test/java/start/chat-start-config.json").readText())
        try {
            TestServer.pointAt(server.url)
            check(ChatStartupThread.fetchConfiguration()) { "GET /config failed" }

            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            var result: ConversationDebugInfoFactory? = null
            ConversationsHelper.startChat(question, null, department) { result = it }
            // Robolectric records the start on the host instead of launching it, so the test waits
            // for that intent and builds ChatActivity from it.
            check(waitFor(10_000) { shadowOf(host).peekNextStartedActivity() != null }) { "startChat opened no chat: $result" }
            val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            check(waitFor(10_000) { result != null }) { "the start callback did not complete" }
            // The callback's data must be a VisitorChat; its chatID is used for local messages and
            // its visitorId for the server's view.
            val visitorChat = result?.data as? VisitorChat ?: error("the chat did not start: $result")
            check(waitFor(10_000) { CursorUtility.getMessages(visitorChat.chatID).isNotEmpty() })
            // The condition is never true, so this runs main-looper work for one second before
            // drawing.
            waitFor(1_000) { false }

            val screen = chat.window.decorView
            val width = chat.resources.displayMetrics.widthPixels
            val height = chat.resources.displayMetrics.heightPixels
            // The size comes from the qualifiers: 360 × 640 dp at xhdpi (density 2) is 720 × 1280
            // pixels.
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            screen.layout(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            png.parentFile?.mkdirs()
            // Quality 100 has no effect for PNG, which is lossless.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            println("Start callback: $result")
            println("Screen: $png")
            println("Conversation on the server (GET /operator/chats/${visitorChat.visitorId}):")
            println(GsonBuilder().setPrettyPrinting().create().toJson(server.store.console(visitorChat.visitorId)))
        } finally {
            server.stop()
        }
    }
}
