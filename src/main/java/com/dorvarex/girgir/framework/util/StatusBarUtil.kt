package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/** Status bar looks: content drawn under a transparent bar. */
object StatusBarUtil {
    /** Lays the content out under the status bar. */
    fun setImmersive(activity: Activity) {
        @Suppress("DEPRECATION")
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Immersive, with a fully transparent status bar. */
    fun setTransparent(activity: Activity) {
        setImmersive(activity)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    fun setTranslucent(activity: Activity) = setTransparent(activity)
}
