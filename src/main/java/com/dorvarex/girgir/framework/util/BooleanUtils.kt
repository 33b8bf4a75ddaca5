package com.dorvarex.girgir.framework.util

import android.view.View

/**
 * Null-safe flags and the view helpers the video-chat screens use with them.
 */
object BooleanUtils {
    fun isTrue(value: Boolean?): Boolean = value == true

    fun isLogin(): Boolean = AccountStateHelper.isLoggedIn()

    fun dp(value: Int): Int = dpToPx(value)

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
