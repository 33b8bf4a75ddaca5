/*
 * Declares ways to open an H5 page from a context or an activity, with an optional title. It also
 * registers JS modules for the opened pages.
 */
package com.dorvarex.girgir.webview.api

import android.app.Activity
import android.content.Context

/**
 * Opens H5 pages in the app's web view.
 */
interface IWebViewService {
    fun start(context: Context, url: String?)

    fun open(activity: Activity, url: String)

    fun openWebView(activity: Activity, url: String?)

    fun startBaseWebView(activity: Activity, url: String?)

    fun go(activity: Activity?, url: String?, title: String? = null)

    fun addJsApiModule(module: IJsApiModule)
}
