package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.app.Application
import android.content.Context
import java.io.File
import java.lang.ref.WeakReference

/**
 * Holds the application, the app name and log dir, and the activity stack that the
 * application's lifecycle callbacks report.
 */
object AppContextHolder {
    private var app: Application? = null
    private var currentActivity: WeakReference<Activity>? = null
    private val activities = ArrayList<WeakReference<Activity>>()
    private val activityNames = ArrayList<String>()
    private var inBackground = true
    var appName: String = ""
        private set
    var logDir: File? = null
        private set

    val instance: AppContextHolder
        get() = this

    fun init(context: Context) {
        app = context as? Application ?: context.applicationContext as Application
    }

    fun setAppName(application: Context, name: String) {
        init(application)
        appName = name
    }

    fun setLogDir(application: Context, dir: String) {
        init(application)
        logDir = File(application.getExternalFilesDir(null) ?: application.filesDir, dir).apply { mkdirs() }
    }

    fun getAppContext(): Context? = app

    fun appContext(): Context? = app

    fun getContext(): Context? = app

    /** The resumed activity if there is one, else the application. */
    fun getTopContext(): Context? = getTopActivity() ?: app

    fun addActivityName(name: String) {
        activityNames.add(name)
    }

    fun setCurrentActivity(activity: Activity) {
        currentActivity = WeakReference(activity)
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    fun removeActivity(activity: Activity?) {
        activity ?: return
        activities.removeAll { it.get() == null || it.get() === activity }
        activityNames.remove(activity.javaClass.name)
        if (currentActivity?.get() === activity) currentActivity = null
    }

    fun setInBackground(background: Boolean) {
        inBackground = background
    }

    fun isBackground(): Boolean = inBackground

    fun getCurrentActivity(): Activity? = currentActivity?.get()?.takeUnless { it.isFinishing }

    fun getActivity(): Activity? = getCurrentActivity()

    /** The most recently shown activity that is still alive. */
    fun getTopActivity(): Activity? =
        activities.lastOrNull { it.get()?.isFinishing == false }?.get()

    fun current(): Activity? = getTopActivity()

    /** True when no live activity is left to show UI on. */
    fun isUnavailable(): Boolean = getTopActivity() == null
}
