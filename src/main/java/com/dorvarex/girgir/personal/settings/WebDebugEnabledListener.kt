/*
 * On click, sets WebView content debugging to the value of AppContext.debuggable, so it is enabled
 * only when that flag is true.
 */
package com.dorvarex.girgir.personal.settings

import android.view.View
import android.webkit.WebView
import tv.athena.util.AppContext

object WebDebugEnabledListener : View.OnClickListener {
    override fun onClick(v: View) {
        WebView.setWebContentsDebuggingEnabled(AppContext.debuggable)
    }
}
