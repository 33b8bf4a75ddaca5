// Stand-in for the com.yy.platform.loginlite login SDK: the callback and value types its calls hand back.
package com.yy.platform.loginlite

interface IBaseCallBack {
    fun onSuccess(requestId: Int)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?)
}

interface IGetCodeCallback : IBaseCallBack {
    fun onNext(requestId: Int, authCode: Int, authDesc: String?, dynVerify: NextVerify?)
}

interface IAuthInfoCallBack {
    fun onSuccess(requestId: Int, uinfo: YYInfo?)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?)
}

interface IPasswordLoginCallback {
    fun onSuccess(requestId: Int, user: YYInfo?)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?)
    fun onNext(requestId: Int, authCode: Int, authDesc: String?, dynVerify: NextVerify?)
}

interface IAnonymousLoginCallback {
    fun onSuccess(uid: Int, cookie: ByteArray?)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?)
}

/** Log sink the SDK writes to. */
interface ILog {
    fun i(tag: String, msg: String)
    fun e(tag: String, msg: String, t: Throwable?)
}

/** A further verification step the server asks for. */
class NextVerify(@JvmField val mDynVer: String?)

/** The signed-in user: uid, new-user flag and masked mobile. */
class YYInfo(@JvmField val mUid: Long, @JvmField val mIsNewUser: Boolean, @JvmField val mobileMask: String?)

enum class LoginRequestType { SERVICE, HTTP }

/** Error classes of onFail's codeType. */
object CodeType {
    const val OK = 0
    const val SERVER = 1
    const val PARAM = 2
    const val NOT_INIT = 3
}

class AuthConfig private constructor(
    val enableRisk: Boolean, val verifyViewEnable: Boolean, val sdkAccomplish: Boolean, val overseas: Boolean,
    val requestType: LoginRequestType, val bizRequestUrls: List<String>, val forceUseBizRequest: Boolean
) {
    class AuthConfigBuilder {
        private var enableRisk = true
        private var verifyViewEnable = false
        private var sdkAccomplish = true
        private var overseas = false
        private var requestType = LoginRequestType.SERVICE
        private var urls: List<String> = emptyList()
        private var force = false

        fun setEnableRisk(v: Boolean) = apply { enableRisk = v }
        fun setVerifyViewEnable(v: Boolean) = apply { verifyViewEnable = v }
        fun setSdkAccomplish(v: Boolean) = apply { sdkAccomplish = v }
        fun setOverseas(v: Boolean) = apply { overseas = v }
        fun setRequestType(v: LoginRequestType) = apply { requestType = v }
        fun setBizRequestUrls(v: List<String>, forceUse: Boolean) = apply { urls = v; force = forceUse }
        fun build() = AuthConfig(enableRisk, verifyViewEnable, sdkAccomplish, overseas, requestType, urls, force)
    }
}
