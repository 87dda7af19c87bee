/*
 * Checks that ImageViewerFragment shows the sender name from its arguments and calls its close
 * listener once when the back control is tapped. The fragment is hosted in a bare
 * AppCompatActivity. The main looper is drained after each step because the fragment transaction
 * and the click's effects run as posted work.
 */
package com.zoho.livechat.android.modules.messages.ui.fragments

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.livechat.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageViewerFragmentTest {

    @Test
    fun showsTheSenderAndTellsTheChatWhenItCloses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var closed = 0
        val viewer = ImageViewerFragment().apply {
            arguments = Bundle().apply {
                putString("chat_id", "chat-1")
                // No stored message has this id, so the sender label can only come from the
                // display_name argument.
                putString("message_id", "missing")
                putString("display_name", "Ada")
            }
            setOnCloseListener { closed++ }
        }
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, viewer).addToBackStack("viewer").commit()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ada", viewer.requireView().findViewById<TextView>(R.id.siq_imagesender)!!.text.toString())

        viewer.requireView().findViewById<android.view.View>(R.id.siq_image_viewer_back)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, closed)
    }
}
