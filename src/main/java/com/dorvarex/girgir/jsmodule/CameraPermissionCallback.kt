package com.dorvarex.girgir.jsmodule

import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil

/**
 * Reports the camera permission asked for by a page: 0 granted, 1 refused, 2 refused for good.
 */
internal class CameraPermissionCallback(private val request: PermissionRequestRunnable) : PermissionDialogUtil.Callback {
    override fun onSuccess() = reply(request, 0, "granted")

    override fun onCancel() = reply(request, 1, "denied")

    override fun onNeverAskAgain() = reply(request, 2, "never_ask_again")
}

internal fun reply(request: PermissionRequestRunnable, code: Int, msg: String) {
    request.callback?.invokeCallback(UiModule.buildResult(request.module, ResultData(code, msg)))
}
