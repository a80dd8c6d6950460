/*
 * Keeps weak references to started and resumed activities, fed by Application lifecycle callbacks,
 * so callers can ask whether any activity is currently visible or in the foreground. The weak
 * references keep the lists from holding activities in memory. initialize or register must run
 * first; until then both queries return false.
 */
package com.kakao.adfit.runtime

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal object ActivityTracker {
    private val callbacks = LifecycleCallbacks()
    private val initialized = AtomicBoolean(false)

    fun hasResumedActivity(): Boolean {
        // Counts only references whose activity has not been garbage collected.
        return callbacks.resumedActivities.any { it.get() != null }
    }

    fun hasStartedActivity(): Boolean {
        return callbacks.startedActivities.any { it.get() != null }
    }

    fun initialize(context: Context) {
        // The quick read skips the cast on later calls. compareAndSet in register still ensures
        // the callbacks are registered once, even if two threads race.
        if (initialized.get()) return
        // The application context must be an Application, or the cast throws ClassCastException.
        register(context.applicationContext as Application)
    }

    fun register(application: Application) {
        if (initialized.compareAndSet(false, true)) {
            application.registerActivityLifecycleCallbacks(callbacks)
        }
    }

    class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        val startedActivities = ArrayList<WeakReference<Activity?>>()
        val resumedActivities = ArrayList<WeakReference<Activity?>>()

        private fun removeClearedRefs() {
            // Drops entries whose activity was collected. It runs on create and destroy so the
            // lists do not keep growing with stale references.
            resumedActivities.removeAll { it.get() == null }
            startedActivities.removeAll { it.get() == null }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            removeClearedRefs()
        }

        override fun onActivityDestroyed(activity: Activity) {
            removeClearedRefs()
        }

        override fun onActivityPaused(activity: Activity) {
            // Matches by identity and removes only the first entry, pairing one pause with one
            // earlier resume.
            val index = resumedActivities.indexOfFirst { it.get() === activity }
            if (index >= 0) {
                resumedActivities.removeAt(index)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            resumedActivities.add(WeakReference(activity))
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStarted(activity: Activity) {
            startedActivities.add(WeakReference(activity))
        }

        override fun onActivityStopped(activity: Activity) {
            val index = startedActivities.indexOfFirst { it.get() === activity }
            if (index >= 0) {
                startedActivities.removeAt(index)
            }
        }
    }
}
