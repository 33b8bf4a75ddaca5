/*
 * Converts the core's user-info callback used by registration into the API callback, reducing
 * YYInfo to its uid and isNewUser values.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.IAuthInfoCallBack
import com.yy.platform.loginlite.YYInfo

import tv.athena.auth.api.IUserInfoCallBack

/**
 * Get User Info Callback
 */
internal class UserInfoCallbackAdapter(private val callback: IUserInfoCallBack) : IAuthInfoCallBack {
    override fun onSuccess(requestId: Int, uinfo: YYInfo?) {
        // A null uinfo still reports success, with uid 0 and isNewUser false.
        callback.onSuccess(requestId, uinfo?.mUid ?: 0, uinfo?.mIsNewUser ?: false)
    }

    override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
        callback.onFail(requestId, codeType, resCode, resDesc ?: "")
    }
}
