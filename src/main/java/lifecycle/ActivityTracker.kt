/*
 * Holds the application and current activity only weakly, so the tracker keeps neither alive;
 * lifecycle callbacks update the current activity and pass each resume on to the listeners.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Knows the host app's current Activity through the Application's lifecycle callbacks.
 * MobilistenInitProvider calls [register] once the Application exists.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    /** Told each time an activity resumes. */
    fun interface ResumeListener {
        fun onActivityResumed(activity: Activity)
    }

    @Volatile
    private var registeredOn: WeakReference<Application>? = null

    @Volatile
    private var current: WeakReference<Activity>? = null

    /**
     * Copy-on-write lets listeners be added or removed while a resume is dispatched; a listener
     * added twice is told twice.
     */
    private val resumeListeners = CopyOnWriteArrayList<ResumeListener>()

    /** Starts tracking [application]'s activities; calling it again for the same application does nothing. */
    @JvmStatic
    @Synchronized
    fun register(application: Application) {
        val previous = registeredOn?.get()
        // Moving to another application unregisters the old one first, so callbacks never arrive
        // twice.
        if (previous === application) return
        previous?.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        registeredOn = WeakReference(application)
    }

    /** The activity last resumed (or, before any resume, last created) that is not destroyed yet. */
    @JvmStatic
    fun getCurrentActivity(): Activity? = current?.get()?.takeUnless { it.isDestroyed }

    @JvmStatic
    fun addResumeListener(listener: ResumeListener) {
        resumeListeners.add(listener)
    }

    @JvmStatic
    fun removeResumeListener(listener: ResumeListener) {
        resumeListeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A new activity becomes current only when none is alive, so it does not displace the
        // resumed one before its own resume.
        if (getCurrentActivity() == null) current = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
        // Listeners are told on the callback's thread, in the order they were added, after current
        // is updated.
        resumeListeners.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Only the current activity's destruction clears it; others leave it as it is.
        if (current?.get() === activity) current = null
    }
}
