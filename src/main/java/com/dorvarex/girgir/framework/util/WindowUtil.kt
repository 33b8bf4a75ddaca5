package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.graphics.Rect

/** Window sizes of the main activity: the screen size at creation, the visible frame once laid out. */
object WindowUtil {
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set
    var statusBarHeight = 0
        private set

    fun init(activity: Activity) {
        val metrics = activity.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        MainPageStatus.setActive(true)
    }

    fun initDelayed(activity: Activity) {
        val frame = Rect()
        activity.window?.decorView?.getWindowVisibleDisplayFrame(frame)
        statusBarHeight = frame.top
    }
}
