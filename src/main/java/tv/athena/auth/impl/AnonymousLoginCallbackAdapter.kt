/*
 * Passes anonymous-login results from the login core straight to the API callback with no
 * conversion; unlike the other adapters, a null resDesc or cookie is forwarded as null.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.IAnonymousLoginCallback

import tv.athena.auth.api.IAnonyLoginCallback

/**
 * Anonymous Login Callback implement
 */
internal class AnonymousLoginCallbackAdapter(private val callback: IAnonyLoginCallback) : IAnonymousLoginCallback {
    override fun onSuccess(uid: Int, cookie: ByteArray?) {
        callback.onSuccess(uid, cookie)
    }

    override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
        callback.onFail(requestId, codeType, resCode, resDesc)
    }
}
