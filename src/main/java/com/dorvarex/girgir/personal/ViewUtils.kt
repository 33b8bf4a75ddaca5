/*
 * Makes a view visible and does nothing for null.
 */
package com.dorvarex.girgir.personal

import android.view.View

object ViewUtils {
    fun showView(view: View?) {
        view?.visibility = View.VISIBLE
    }
}
