/*
 * Writes false to the webview_preview_setting preference on click; the write is skipped when
 * AppPref.instance() is null.
 */
package com.dorvarex.girgir.personal.settings

import android.view.View
import tv.athena.util.pref.AppPref

object WebViewPreviewOffListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppPref.instance()?.putBoolean("webview_preview_setting", false)
    }
}
