/*
 * Translates the core's email-verification result into the API callback, passing requestId and
 * codes unchanged and turning a null resDesc into an empty string.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.IBaseCallBack

import tv.athena.auth.api.IAuthCallBack

/**
 * verify Email Callback implement
 */
internal class VerifyEmailCallbackAdapter(private val callback: IAuthCallBack) : IBaseCallBack {
    override fun onSuccess(requestId: Int) {
        callback.onSuccess(requestId)
    }

    override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
        callback.onFail(requestId, codeType, resCode, resDesc ?: "")
    }
}
