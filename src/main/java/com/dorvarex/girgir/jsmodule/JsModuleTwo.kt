package com.dorvarex.girgir.jsmodule

import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import org.json.JSONObject

/**
 * JS module "photo": takes (`{"type":2}`) or picks a photo with a square crop; its path comes back through the callback.
 */
class JsModuleTwo : IJsApiModule {
    override fun moduleName(): String = "photo"

    override fun invoke(method: String, param: String, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        val activity = webApi?.activity ?: return result(-1, "no page")
        if (method != "choosePhoto") return result(-1, "unknown method $method")
        activity.runOnUiThread(PhotoPickRunnable(activity, JSONObject(param).optInt("type") == 2, callback))
        return result(0, "")
    }
}

internal fun result(code: Int, msg: String): String = JSONObject().put("code", code).put("msg", msg).toString()
