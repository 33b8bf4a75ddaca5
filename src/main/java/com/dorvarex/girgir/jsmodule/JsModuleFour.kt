/*
 * Handles the page's "notice" calls. Only alreadySubscribed is accepted; it posts the dialog
 * runnable to the UI thread, and the page gets an immediate JSON code/msg reply.
 */
package com.dorvarex.girgir.jsmodule

import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi

/**
 * JS module "notice": `alreadySubscribed` shows the confirm-only "already subscribed" notice.
 */
class JsModuleFour : IJsApiModule {
    override fun moduleName(): String = "notice"

    override fun invoke(method: String, param: String, callback: IJsApiModule.IJSCallback?, webApi: IJsSupportWebApi?): String {
        // Without an activity there is no window for the dialog, so the call answers -1.
        val activity = webApi?.activity ?: return result(-1, "no page")
        if (method != "alreadySubscribed") return result(-1, "unknown method $method")
        activity.runOnUiThread(AlreadySubscribedDialogRunnable(activity))
        return result(0, "")
    }
}
