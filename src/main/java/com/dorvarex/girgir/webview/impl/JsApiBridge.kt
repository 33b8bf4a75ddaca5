/*
 * Modules live in one process-wide map, and invoke looks them up on each call. So a module added
 * before or after a page opens serves that page. The module's return string goes back at once,
 * while a callback name becomes an IJSCallback that runs script on the web view.
 */
package com.dorvarex.girgir.webview.impl

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import org.json.JSONObject
import tv.athena.klog.api.KLog

/**
 * The JS bridge of the app's web view: pages call `AndroidJSInterface.invoke(module, method, param, callbackName)`;
 * later results are passed to the page's `window[callbackName](result)`.
 */
class JsApiBridge(override val activity: Activity, private val webView: WebView) : IJsSupportWebApi {
    companion object {
        const val NAME = "AndroidJSInterface"
        /**
         * The map is keyed by moduleName, so a later module with the same name replaces the
         * earlier one.
         */
        private val modules = LinkedHashMap<String, IJsApiModule>()

        fun addModule(module: IJsApiModule) = synchronized(modules) { modules[module.moduleName()] = module }
    }

    @JavascriptInterface
    fun invoke(module: String, method: String, param: String?, callbackName: String?): String {
        // The lock is needed because WebView calls JavascriptInterface methods on its own
        // background thread, apart from addModule's callers.
        val target = synchronized(modules) { modules[module] }
            ?: return JSONObject().put("code", -1).put("msg", "no module $module").toString()
        val callback = callbackName?.takeIf { it.isNotEmpty() }?.let { name ->
            object : IJsApiModule.IJSCallback {
                override fun invokeCallback(result: String) {
                    // post moves the call onto the view's thread. quote turns the result into a JS
                    // string literal, so {"a":1} becomes "{\"a\":1}".
                    webView.post { webView.evaluateJavascript("window['$name'](${JSONObject.quote(result)})", null) }
                }
            }
        }
        KLog.i("JsApiBridge", "invoke $module.$method")
        // A null param is passed to the module as "{}".
        return target.invoke(method, param ?: "{}", callback, this)
    }
}
