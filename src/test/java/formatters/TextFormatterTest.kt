/*
 * Checks that TextFormatter turns *bold* and ~strike~ markers into one StyleSpan and one
 * StrikethroughSpan over the inner text, removes the markers, and leaves underscores inside a word
 * such as snake_case untouched.
 */
package formatters

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextFormatterTest {

    @Test
    fun markupBecomesSpansWithoutMarkers() {
        val text = TextFormatter.getInstance().formatText("say *hi* to ~old~ snake_case") as Spanned
        assertEquals("say hi to old snake_case", text.toString())
        // single() fails if the underscores in snake_case also produced a style span.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("hi", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString())
        val strike = text.getSpans(0, text.length, StrikethroughSpan::class.java).single()
        assertEquals("old", text.subSequence(text.getSpanStart(strike), text.getSpanEnd(strike)).toString())
    }
}
