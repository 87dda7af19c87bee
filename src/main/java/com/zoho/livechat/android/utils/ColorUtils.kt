package com.zoho.livechat.android.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.zoho.livechat.android.R
import com.zoho.livechat.android.provider.MobilistenInitProvider

object ColorUtils {

    /**
     * The accent colour of the activity's theme (attribute colorAccent), else the library's
     * R.color.colorAccent.
     */
    @JvmStatic
    @ColorInt
    fun getAccentColor(activity: Activity?): Int {
        val context: Context = activity ?: MobilistenInitProvider.applicationContext() ?: return Color.BLACK
        return themeColor(context, R.attr.colorAccent) ?: ContextCompat.getColor(context, R.color.colorAccent)
    }

    /** The colour of the colour resource [colorRes]; with no context the application's. */
    @JvmStatic
    @ColorInt
    fun getColor(context: Context?, colorRes: Int): Int {
        val ctx = context ?: MobilistenInitProvider.applicationContext() ?: return Color.TRANSPARENT
        return ContextCompat.getColor(ctx, colorRes)
    }

    /**
     * The colour an id stands for: a theme attribute (R.attr / android.R.attr) is resolved through the
     * theme of [context], a colour resource is read directly.
     */
    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context?, id: Int): Int {
        val ctx = context ?: MobilistenInitProvider.applicationContext() ?: return Color.TRANSPARENT
        val type = runCatching { ctx.resources.getResourceTypeName(id) }.getOrNull()
        if (type == "attr") {
            return themeColor(ctx, id) ?: Color.TRANSPARENT
        }
        return ContextCompat.getColor(ctx, id)
    }

    /** Same as [resolveColor]. */
    @JvmStatic
    @ColorInt
    fun getResolvedColor(context: Context?, id: Int): Int = resolveColor(context, id)

    /** Same as [resolveColor]: the attribute resolved through the theme, or the colour resource. */
    @JvmStatic
    @ColorInt
    fun getColorFromAttribute(context: Context?, id: Int): Int = resolveColor(context, id)

    /** "DARK" when the configuration is in night mode, else "LIGHT". */
    @JvmStatic
    fun getThemeName(context: Context?): String {
        val ctx = context ?: MobilistenInitProvider.applicationContext() ?: return "LIGHT"
        val night = ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (night == Configuration.UI_MODE_NIGHT_YES) "DARK" else "LIGHT"
    }

    /** A filled [GradientDrawable] of the given shape (GradientDrawable.RECTANGLE, OVAL, ...). */
    @JvmStatic
    fun getShapeDrawable(shape: Int, @ColorInt color: Int): GradientDrawable {
        return GradientDrawable().apply {
            this.shape = shape
            setColor(color)
        }
    }

    private fun themeColor(context: Context, attr: Int): Int? {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return null
        return when {
            value.resourceId != 0 -> runCatching { ContextCompat.getColor(context, value.resourceId) }.getOrNull()
            value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT -> value.data
            else -> null
        }
    }
}
