/*
 * Checks the matrix ZoomableImageView applies to a 100 by 50 bitmap in a 200 by 200 view, with
 * fitting to the view turned on and then off.
 */
package com.zoho.livechat.android.ui.customviews

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZoomableImageViewTest {

    private fun values(matrix: Matrix) = FloatArray(9).also { matrix.getValues(it) }

    @Test
    fun fitToViewShowsTheWholeImageCentred() {
        val context = RuntimeEnvironment.getApplication()
        val view = ZoomableImageView(context)
        val bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        // A target density equal to the bitmap's keeps the drawable's intrinsic size at 100 by 50.
        view.setImageDrawable(BitmapDrawable(context.resources, bitmap).apply { setTargetDensity(bitmap.density) })
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 200)

        view.setFitToView(true)
        var m = values(view.imageMatrix)
        // Fitting scales by min(200/100, 200/50) = 2, giving 200 by 100, which is centred
        // vertically at (200 - 100) / 2 = 50.
        assertEquals(2f, m[Matrix.MSCALE_X], 0.001f)
        assertEquals(0f, m[Matrix.MTRANS_X], 0.001f)
        assertEquals(50f, m[Matrix.MTRANS_Y], 0.001f)

        view.setFitToView(false)
        m = values(view.imageMatrix)
        // Without fitting, the scale is 1 and the image is centred at (200 - 100) / 2 = 50 and
        // (200 - 50) / 2 = 75.
        assertEquals(1f, m[Matrix.MSCALE_X], 0.001f)
        assertEquals(50f, m[Matrix.MTRANS_X], 0.001f)
        assertEquals(75f, m[Matrix.MTRANS_Y], 0.001f)
    }
}
