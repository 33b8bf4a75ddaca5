package com.dorvarex.girgir.framework.util

import android.content.Context
import android.net.ConnectivityManager
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import tv.athena.auth.api.AuthHelper

/**
 * Login and network state, null-safe flags and a few view helpers shared by the screens.
 */
object AccountStateHelper {

    fun isLoggedIn(): Boolean = AuthHelper.getUid() > 0

    fun isLogin(): Boolean = isLoggedIn()

    fun isTrue(value: Boolean?): Boolean = value == true

    fun isVideoCall(isVideo: Boolean?): Boolean = isVideo == true

    fun isNetworkAvailable(): Boolean {
        val cm = AppContextHolder.getAppContext()
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun isAvailable(): Boolean = isNetworkAvailable()

    fun dp(value: Int): Int = dpToPx(value)

    fun dp2px(value: Int): Int = dpToPx(value)

    fun dpToPx(value: Int): Int = com.dorvarex.girgir.framework.util.dpToPx(value)

    fun dimenToPx(dimenId: Int): Int = ResUtil.getResources().getDimensionPixelSize(dimenId)

    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun gone(view: View?) {
        view?.visibility = View.GONE
    }

    /** Makes the links in the text view clickable. */
    fun enableLinkClick(textView: TextView?) {
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Re-lays out a text view whose text was changed from outside. */
    fun refresh(textView: TextView?) {
        textView?.requestLayout()
        textView?.invalidate()
    }
}
