package com.dorvarex.girgir.framework.util

import android.app.Activity

/** Screen setup shared by activities. */
object ActivityUtil {
    /** Registers the activity as current and reads its real screen size. */
    fun initActivity(activity: Activity) {
        AppContextHolder.setCurrentActivity(activity)
        ScreenHelper.init(activity)
    }
}
