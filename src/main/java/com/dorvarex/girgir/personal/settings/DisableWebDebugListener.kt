/*
 * Turns off WebView remote content debugging for the whole process when the view is clicked.
 */
package com.dorvarex.girgir.personal.settings

import android.view.View
import android.webkit.WebView

object DisableWebDebugListener: View.OnClickListener {
    override fun onClick(v: View?) {
        WebView.setWebContentsDebuggingEnabled(false)
    }
}
