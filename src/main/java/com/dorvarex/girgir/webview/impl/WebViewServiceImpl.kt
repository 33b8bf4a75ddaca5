/*
 * The first four entries are the same call with no title. Only go passes a title, and it opens
 * nothing when activity is null.
 */
package com.dorvarex.girgir.webview.impl

import android.app.Activity
import android.content.Context
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IWebViewService

/**
 * Every entry opens the page in WebViewActivity; an empty address opens nothing.
 */
class WebViewServiceImpl : IWebViewService {
    override fun start(context: Context, url: String?) = WebViewActivity.start(context, url, null)

    override fun open(activity: Activity, url: String) = WebViewActivity.start(activity, url, null)

    override fun openWebView(activity: Activity, url: String?) = WebViewActivity.start(activity, url, null)

    override fun startBaseWebView(activity: Activity, url: String?) = WebViewActivity.start(activity, url, null)

    override fun go(activity: Activity?, url: String?, title: String?) {
        activity?.let { WebViewActivity.start(it, url, title) }
    }

    /**
     * This also affects pages already open, because the bridge looks modules up on each call.
     */
    override fun addJsApiModule(module: IJsApiModule) = JsApiBridge.addModule(module)
}
