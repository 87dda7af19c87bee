/*
 * Scans text left to right, styling a part when a marker opens it at a word start and a matching
 * marker closes it on the same line, and formats that part recursively so markup can nest.
 * Unmatched markers are copied as plain characters. The private constructor leaves getInstance's
 * lazily made instance as the only one.
 */
package formatters

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan

/**
 * Formats chat text: the chat's markup `*bold*`, `_italic_` and `~strikethrough~` becomes styled
 * text without the markers.
 */
class TextFormatter private constructor() {

    /** [text] with its markup turned into spans; empty for null. */
    fun formatText(text: String?): CharSequence {
        if (text.isNullOrEmpty()) return ""
        val out = SpannableStringBuilder()
        var i = 0
        while (i < text.length) {
            val c = text[i]
            // Trace "*hi* there": the '*' opens (start of text, 'h' follows), its closing '*' is
            // found at index 3, so "hi" turns bold and scanning resumes at index 4.
            val close = if (c in MARKERS && isOpening(text, i)) findClosing(text, i) else -1
            // At least one character must lie between the markers, so "**" stays literal.
            if (close > i + 1) {
                val start = out.length
                // The inner text is formatted first, so "*a _b_*" gives bold text with an italic
                // b.
                out.append(formatText(text.substring(i + 1, close)))
                out.setSpan(spanFor(c), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                i = close + 1
            } else {
                out.append(c)
                i++
            }
        }
        return out
    }

    /** A person's name formatted as [formatText] does, drawn at [textSizePx] pixels. */
    fun formatName(name: String?, textSizePx: Float): CharSequence {
        val formatted = SpannableStringBuilder(formatText(name))
        if (formatted.isNotEmpty() && textSizePx > 0f) {
            // AbsoluteSizeSpan's int constructor takes pixels; the size is truncated to an int,
            // and empty text or a non-positive size gets no size span.
            formatted.setSpan(AbsoluteSizeSpan(textSizePx.toInt()), 0, formatted.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return formatted
    }

    private fun isOpening(text: String, index: Int): Boolean {
        val before = if (index == 0) ' ' else text[index - 1]
        val after = text.getOrNull(index + 1) ?: return false
        // A marker opens only after a non-letter-or-digit and before a non-space, so a word like
        // snake_case_name stays untouched.
        return !before.isLetterOrDigit() && !after.isWhitespace()
    }

    private fun findClosing(text: String, open: Int): Int {
        val marker = text[open]
        var j = open + 1
        while (j < text.length) {
            // Markup never spans lines.
            if (text[j] == '\n') return -1
            if (text[j] == marker && !text[j - 1].isWhitespace()) {
                val after = text.getOrNull(j + 1)
                // A closing marker must follow a non-space and must not be followed by a letter or
                // digit.
                if (after == null || !after.isLetterOrDigit()) return j
            }
            j++
        }
        return -1
    }

    private fun spanFor(marker: Char): Any = when (marker) {
        '*' -> StyleSpan(Typeface.BOLD)
        '_' -> StyleSpan(Typeface.ITALIC)
        else -> StrikethroughSpan()
    }

    companion object {
        private val MARKERS = charArrayOf('*', '_', '~')

        private val shared by lazy { TextFormatter() }

        @JvmStatic
        fun getInstance(): TextFormatter = shared
    }
}
