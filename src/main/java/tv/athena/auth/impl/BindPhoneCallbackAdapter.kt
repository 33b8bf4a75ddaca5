/*
 * Translates the core's result for quick phone binding into the API callback, passing requestId
 * and codes unchanged and turning a null resDesc into an empty string.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.IBaseCallBack

import tv.athena.auth.api.IAuthCallBack

/**
 * Bind Phone Callback implement
 */
internal class BindPhoneCallbackAdapter(private val callback: IAuthCallBack) : IBaseCallBack {
    override fun onSuccess(requestId: Int) {
        callback.onSuccess(requestId)
    }

    override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
        callback.onFail(requestId, codeType, resCode, resDesc ?: "")
    }
}
