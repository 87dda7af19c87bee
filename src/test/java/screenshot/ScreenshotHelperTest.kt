/*
 * Walks ScreenshotHelper's capture flow with two plain activities. Starting a screenshot from the
 * chat screen finishes it. Once the host is resumed and its decor view is laid out, the posted
 * capture writes an image of the window's size to PendingImage.file, starts the chat activity
 * again and clears ScreenshotState.
 */
package screenshot

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Looper
import android.widget.FrameLayout
import media.PendingImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.ScreenshotState

@RunWith(RobolectricTestRunner::class)
class ScreenshotHelperTest {

    class HostActivity : Activity()
    class ChatScreen : Activity()

    @Test
    fun hostScreenIsCapturedAndTheChatReopensWithIt() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        host.get().setContentView(FrameLayout(host.get()))
        val chat = Robolectric.buildActivity(ChatScreen::class.java).setup()
        /**
         * The host is paused first, so it goes through pause and then resume around the chat
         * screen finishing.
         */
        host.pause()

        ScreenshotHelper.startScreenshot(chat.get())
        assertTrue(chat.get().isFinishing)
        chat.pause()
        host.resume()
        // Give the window a size, then run the capture posted on the decor view.
        host.get().window.decorView.layout(0, 0, 120, 200)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(PendingImage.pending)
        /**
         * inJustDecodeBounds reads only the image size, which must match the 120 × 200 layout.
         */
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(PendingImage.file.absolutePath, bounds)
        assertEquals(120, bounds.outWidth)
        assertEquals(200, bounds.outHeight)
        assertEquals(ChatScreen::class.java.name, shadowOf(host.get()).nextStartedActivity.component?.className)
        assertFalse(ScreenshotState.isActive)
    }
}
