package com.dorvarex.girgir.webview.api

/**
 * A group of methods that H5 pages call through the web view's JS bridge, under the module's name.
 */
interface IJsApiModule {
    fun moduleName(): String

    /** Runs [method] with its JSON [param]; the return value goes back to the page at once, later results through [callback]. */
    fun invoke(method: String, param: String, callback: IJSCallback?, webApi: IJsSupportWebApi?): String

    interface IJSCallback {
        fun invokeCallback(result: String)
    }
}
