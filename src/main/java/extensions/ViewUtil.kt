/*
 * Java-callable drawable and colour helpers; tinting works on a mutated drawable so the shared
 * resource stays untinted.
 */
package extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.zoho.livechat.android.utils.ColorUtils

object ViewUtil {

    /** A mutated copy of the drawable [drawableRes] tinted with [color]; null if it cannot be loaded. */
    @JvmStatic
    fun getTintedDrawable(context: Context, @DrawableRes drawableRes: Int, @ColorInt color: Int): Drawable? {
        // A resource that cannot be loaded gives null before any tinting.
        val drawable = ContextCompat.getDrawable(context, drawableRes) ?: return null
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource, and wrap makes it tintable through DrawableCompat.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }

    /** The colour of the resource [colorRes] (the same as ColorUtils.getColor). */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes colorRes: Int): Int = ColorUtils.getColor(context, colorRes)
}
