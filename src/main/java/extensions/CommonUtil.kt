/*
 * A Java-callable activity liveness check; a null activity is rejected before its state is read.
 */
package extensions

import android.app.Activity

object CommonUtil {

    /** True while [activity] exists and is neither finishing nor destroyed. */
    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean {
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    }
}
