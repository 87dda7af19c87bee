/*
 * Java-callable wrappers that do nothing for a null view instead of failing.
 */
package extensions

import android.view.View

/** Null-safe forms of [View.hide] and [View.show]. */
object ViewVisibilityUtil {

    @JvmStatic
    fun hide(view: View?) {
        view?.hide()
    }

    @JvmStatic
    fun show(view: View?) {
        view?.show()
    }
}
