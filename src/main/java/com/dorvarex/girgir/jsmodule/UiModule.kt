/*
 * Sends the page's "ui" calls to runnables posted on the UI thread. The synchronous reply only
 * says whether the method was accepted. The real outcome reaches the page later through the
 * callback, in the same shape that buildResult gives.
 */
package com.dorvarex.girgir.jsmodule

import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import org.json.JSONObject

/**
 * JS module "ui": audio-to-text recording and permission requests; both answer through the page's callback.
 */
class UiModule : IJsApiModule {
    override fun moduleName(): String = "ui"

    override fun invoke(method: String, param: String, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        val activity = webApi?.activity ?: return buildResult(this, ResultData(-1, "no page"))
        when (method) {
            "audioRecord2Text" -> activity.runOnUiThread(AudioRecordRunnable(this, webApi, callback))
            "requestPermission" -> activity.runOnUiThread(PermissionRequestRunnable(this, JSONObject(param), webApi, callback))
            else -> return buildResult(this, ResultData(-1, "unknown method $method"))
        }
        // Code 0 only means the request was queued, not that recording or the permission
        // succeeded.
        return buildResult(this, ResultData(0))
    }

    companion object {
        /**
         * Every reply, sync or async, carries the module name next to code and msg; the permission
         * callbacks pass their request's module here to answer for it.
         */
        internal fun buildResult(module: UiModule, data: ResultData): String =
            JSONObject().put("module", module.moduleName()).put("code", data.code).put("msg", data.msg).toString()
    }
}
