/*
 * Checks for a dead activity before a Glide load, then builds the request step by step, adding the
 * placeholder and listener only when they are given.
 */
package images

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

/** Loads images into views through Glide. */
object ImageLoader {

    /**
     * Loads [source] (a File, Uri, URL string, path, Bitmap, resource id, ...) into [imageView].
     * [requestListener] hears of the result; [placeholder] shows while loading and on failure.
     * Nothing is loaded when the view's activity is already gone.
     */
    @JvmStatic
    @JvmOverloads
    fun loadImage(
        imageView: ImageView,
        source: Any?,
        requestListener: RequestListener<Drawable>? = null,
        placeholder: Drawable? = null
    ) {
        // findActivity unwraps ContextWrappers such as themed contexts until it reaches the
        // Activity; an application context gives null and the load goes ahead.
        val activity = imageView.context.findActivity()
        // Glide rejects loads for a destroyed activity, so these are skipped.
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
        var request = Glide.with(imageView).load(source)
        // One drawable serves as both the placeholder and the error image.
        if (placeholder != null) request = request.placeholder(placeholder).error(placeholder)
        if (requestListener != null) request = request.listener(requestListener)
        request.into(imageView)
    }

    private tailrec fun android.content.Context.findActivity(): android.app.Activity? = when (this) {
        is android.app.Activity -> this
        is android.content.ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}
