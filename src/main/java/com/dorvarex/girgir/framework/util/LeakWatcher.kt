/*
 * Reports activities that stay in memory after they are destroyed. config registers one lifecycle
 * callback on the application. Each destroyed activity is then held only weakly, and a check is
 * posted on the main thread for 5 s later. That check asks for a GC and logs a warning if the
 * activity can still be reached. Nothing is registered unless the app context is an Application
 * and the switch is on.
 */
package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import tv.athena.klog.api.KLog
import tv.athena.util.pref.AppPref

/**
 * When the leak switch is on, each destroyed activity is checked 5 s later: if it is still
 * reachable after a GC it is logged as leaked.
 */
class LeakWatcher : ILeak {

    override fun config() {
        val app = ResUtil.getAppContext() as? Application ?: return
        // A missing preference store or an absent key both count as off, so watching only starts
        // when the switch is set.
        if (AppPref.instance()?.getBoolean("LEAK_CANARY_SWITCH", false) != true) return
        val handler = Handler(Looper.getMainLooper())
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                // A weak reference, so the pending check never keeps the activity alive itself.
                // The class name is read now because the object may already be collected when the
                // check runs.
                val ref = WeakReference(activity)
                val name = activity.javaClass.name
                handler.postDelayed({
                    // A GC request is only a hint, so a warning means the activity is possibly
                    // leaked, not certainly leaked.
                    Runtime.getRuntime().gc()
                    if (ref.get() != null) KLog.w(TAG, "possible leak: $name still reachable after destroy")
                }, 5000L)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        KLog.i(TAG, "leak watch on")
    }

    companion object {
        private const val TAG = "LeakWatcher"
    }
}
