/*
 * Robolectric test for ChatViewHolder. It inflates the chat fragment layout, checks that the
 * holder keeps the inflated root, and checks that the connected-banner text keeps the styling of
 * the attender name passed in.
 */
package viewholders

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import com.zoho.livechat.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatViewHolderTest {

    @Test
    fun findsTheChatLayoutAndPutsTheAttenderInTheConnectedBanner() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val view = LayoutInflater.from(context).inflate(R.layout.siq_fragment_chat, null)
        val holder = ChatViewHolder(view)
        assertSame(view, holder.parentLayout)

        // Bold covers the whole three-character name.
        val name = SpannableString("Ada").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        holder.setConnectedBannerText(name)
        val shown = holder.connectedBannerLayout.findViewById<TextView>(R.id.siq_connected_to_banner_text)!!.text
        assertEquals("Connected to Ada", shown.toString())
        val spans = (shown as Spanned).getSpans(0, shown.length, StyleSpan::class.java)
        assertEquals(1, spans.size)
        // "Connected to " has 13 characters, so the bold span must start at 13. This shows the
        // name is appended with its span intact rather than flattened to plain text.
        assertTrue(shown.getSpanStart(spans[0]) == "Connected to ".length)
    }
}
