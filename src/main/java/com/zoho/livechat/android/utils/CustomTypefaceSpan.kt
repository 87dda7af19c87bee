/*
 * Applies a typeface to a span of text for both drawing and measuring, faking bold or italic when
 * the new typeface lacks a style the paint already had.
 */
package com.zoho.livechat.android.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/** A span that draws its text with [typeface], keeping the style (bold/italic) the text already has. */
class CustomTypefaceSpan(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) = apply(paint)

    override fun updateMeasureState(paint: TextPaint) = apply(paint)

    private fun apply(paint: Paint) {
        val newTypeface = typeface ?: return
        val oldStyle = paint.typeface?.style ?: Typeface.NORMAL
        // These are the style bits the old typeface had and the new one lacks: an old BOLD_ITALIC
        // over a NORMAL typeface keeps both bits, so bold is faked and the text is skewed.
        val missing = oldStyle and newTypeface.style.inv()
        if (missing and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (missing and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = newTypeface
    }
}
