package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Hides the soft keyboard of a view or of an activity's focused view.
 */
object KeyboardUtil {
    fun hideKeyboard(view: View?) {
        view ?: return
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftKeyboard(context: Context?) {
        val activity = context as? Activity ?: return
        hideKeyboard(activity.currentFocus ?: activity.window?.decorView)
    }
}
