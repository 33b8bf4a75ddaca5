/*
 * Gives the screen size and dp/px conversions. init or attach stores an activity's real display
 * size, including the system bar areas. Until one of them runs, the size getters fall back to the
 * system display metrics. Conversions use the system density.
 */
package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Screen size and dp conversions. init/attach take the real size from an activity's display.
 */
class ScreenHelper {
    companion object {
        private var screenWidth = 0
        private var screenHeight = 0

        private val metrics: DisplayMetrics
            get() = Resources.getSystem().displayMetrics

        fun init(activity: Activity) {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getRealMetrics(dm)
            screenWidth = dm.widthPixels
            screenHeight = dm.heightPixels
        }

        fun attach(activity: Activity) = init(activity)

        fun getScreenWidth(): Int = if (screenWidth > 0) screenWidth else metrics.widthPixels

        fun getScreenHeight(): Int = if (screenHeight > 0) screenHeight else metrics.heightPixels

        /**
         * Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
         * 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
         */
        fun dpToPx(dp: Int): Int = (dp * metrics.density + 0.5f).toInt()

        fun dp2px(dp: Int): Int = dpToPx(dp)

        fun dp2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

        /**
         * Rounds the same way, to the nearest whole dp.
         */
        fun pxToDp(px: Int): Int = (px / metrics.density + 0.5f).toInt()

        fun getStatusBarHeight(context: Context): Int {
            val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // Falls back to 24 dp when the platform's status_bar_height dimen cannot be found.
            return if (id > 0) context.resources.getDimensionPixelSize(id) else dpToPx(24)
        }
    }
}
