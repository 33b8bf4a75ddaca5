package com.dorvarex.girgir.login.snackbar

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.jxenternet.honeylove.R

/**
 * A message bar at the top of the login page. Types: -3 the given text, -2 wrong code, -1 login
 * failed, 3 too frequent, 6 no network, 8 unknown account, 9 wrong password.
 */
class SnackBarManager(private val activity: Activity, private val parent: View) {
    private var bar: TextView? = null

    private fun text(type: Int, args: Array<out String>): String = when (type) {
        -3 -> args.firstOrNull() ?: ""
        -2 -> activity.getString(R.string.login_snackbar_code_wrong)
        3 -> activity.getString(R.string.login_snackbar_frequent)
        6 -> activity.getString(R.string.login_snackbar_no_network)
        8 -> activity.getString(R.string.login_snackbar_account)
        9 -> activity.getString(R.string.login_snackbar_password)
        else -> activity.getString(R.string.login_snackbar_fail)
    }

    fun show(type: Int, vararg args: String) {
        val view = bar ?: TextView(activity).also {
            val pad = AccountStateHelper.dpToPx(12)
            it.setPadding(pad, pad, pad, pad)
            it.gravity = Gravity.CENTER
            it.setTextColor(activity.resources.getColor(R.color.white))
            it.setBackgroundColor(activity.resources.getColor(R.color.login_snackbar_bg))
            (parent as? ViewGroup)?.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
            bar = it
        }
        view.text = text(type, args)
        view.bringToFront()
        view.visibility = View.VISIBLE
    }

    fun dismiss() {
        bar?.visibility = View.GONE
    }
}
