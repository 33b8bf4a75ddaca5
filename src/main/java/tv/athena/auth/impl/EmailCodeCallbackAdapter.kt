/*
 * Adapts the core's get-code callback for email verification codes to the API callback, forwarding
 * success and failure with a null description replaced by an empty string.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.IGetCodeCallback
import com.yy.platform.loginlite.NextVerify

import tv.athena.auth.api.IAuthCallBack
import tv.athena.auth.api.NextVerifyInfo

/**
 * Get Email Verify Code LoginLiteCallback Callback
 */
internal class EmailCodeCallbackAdapter(private val callback: IAuthCallBack) : IGetCodeCallback {
    override fun onSuccess(requestId: Int) {
        callback.onSuccess(requestId)
    }

    override fun onNext(requestId: Int, authCode: Int, authDesc: String?, dynVerify: NextVerify?) {
        // authCode and the description are sent twice, once as plain arguments and once inside
        // NextVerifyInfo with the dynamic verify string; a null NextVerify gives an empty string
        // there.
        callback.onNext(requestId,authCode,authDesc?:"", NextVerifyInfo(authCode,dynVerify?.mDynVer?:"",authDesc?:""))
    }

    override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
        callback.onFail(requestId, codeType, resCode, resDesc ?: "")
    }
}
