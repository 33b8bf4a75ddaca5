// Stand-in for the tv.athena auth SDK API: account values, failure results, listener and callback types.
package tv.athena.auth.api

import tv.athena.thirdparty.api.ThirdPartyProduct

/** The signed-in account; valid when it has a uid and a credit. */
data class AccountInfo(
    val uid: Long = 0L,
    val account: String = "",
    val credit: String = "",
    val isNewUser: Boolean = false,
    val mobileMask: String = "",
    val channel: ThirdPartyProduct? = null
) {
    val isValid: Boolean get() = uid > 0 && credit.isNotEmpty()

    fun loginChannel(): ThirdPartyProduct? = channel
}

/** What a core login reports back; AuthImpl turns it into an AccountInfo. */
class AuthInfo private constructor(val uid: Long, val isNewUser: Boolean, val mobileMask: String) {
    class Builder {
        private var uid = 0L
        private var isNewUser = false
        private var mobileMask = ""
        fun uid(uid: Long) = apply { this.uid = uid }
        fun isNewUser(isNewUser: Boolean) = apply { this.isNewUser = isNewUser }
        fun mobileMask(mobileMask: String) = apply { this.mobileMask = mobileMask }
        fun build() = AuthInfo(uid, isNewUser, mobileMask)
    }
}

class AuthFailResult(val failType: FailType, val resultCode: Int, val description: String, val extraMessage: String) {
    enum class FailType { NONE, AUTH_SERVER, AUTH_PARAM, AUTH_NOT_INIT, AUTH_ARCH, UNKNOWN }

    override fun toString() = "AuthFailResult($failType, $resultCode, $description)"

    companion object {
        /** Maps the login core's codeType (0 ok, 1 server, 2 parameter, 3 not initialised). */
        @JvmStatic
        fun fromCode(codeType: Int): FailType = when (codeType) {
            0 -> FailType.NONE
            1 -> FailType.AUTH_SERVER
            2 -> FailType.AUTH_PARAM
            3 -> FailType.AUTH_NOT_INIT
            else -> FailType.UNKNOWN
        }
    }
}

class NextVerifyInfo(val authCode: Int, val dynVer: String, val description: String)

interface IAuthListener {
    fun onLoginCancel()
    fun onLoginFailed(result: AuthFailResult)
    fun onLoginInterceptor(account: AccountInfo)
    fun onLoginSuccess(info: AccountInfo)
    fun onRequestVerificationCodeRes(result: AuthFailResult)
}

interface IAuthWithVerifyListener : IAuthListener {
    fun onLoginNextVerify(info: NextVerifyInfo)
}

interface IAuthCallBack {
    fun onSuccess(requestId: Int)
    fun onNext(requestId: Int, authCode: Int, authDesc: String, info: NextVerifyInfo)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String)
}

interface IAnonyLoginCallback {
    fun onSuccess(uid: Int, cookie: ByteArray?)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?)
}

interface IUserInfoCallBack {
    fun onSuccess(requestId: Int, uid: Long, isNewUser: Boolean)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String)
}

interface IAuthConfig {
    fun enableAntiBiz(bizName: String): IAuthConfig
    fun setEnableRisk(enableRisk: Boolean): IAuthConfig
    fun setVerifyViewEnable(verifyViewEnable: Boolean): IAuthConfig
    fun setSdkAccomplish(sdkAccomplish: Boolean): IAuthConfig
    fun setOverseas(isOverseas: Boolean): IAuthConfig
    fun setRequestType(type: com.yy.platform.loginlite.LoginRequestType): IAuthConfig
    fun setBizRequestUrls(urls: List<String>, forceUseBizRequest: Boolean): IAuthConfig
    fun setAppId(appId: String): IAuthConfig
    fun setLanguage(language: String): IAuthConfig
    fun setHdid(hdid: String): IAuthConfig
    fun isAutoLogin(autoLogin: Boolean): IAuthConfig
    fun setAutoInitService(autoInitService: Boolean): IAuthConfig
    fun setAutoBindService(autoBindService: Boolean): IAuthConfig
    fun setExt(ext: Map<String, String>): IAuthConfig
    fun setSmsLength(smsLength: String): IAuthConfig
    fun setEmailLength(emailLength: String): IAuthConfig
    fun setSCode(sCode: Int): IAuthConfig
    fun isAutoLogoutWhenKickOut(isAutoLogoutWhenKickOut: Boolean): IAuthConfig
    fun apply(): Boolean
}

/** What the auth implementation hands to AuthHelper (AuthHelper.setAuthModel). */
interface IAuthModel {
    fun getAccountInfo(): AccountInfo
    fun getLoginRecord(): AccountInfo?
    fun getAnonymousUid(): Long
    fun getToken(key: String): String
    fun isOtpEnabled(): Boolean
    fun setPlatform(platform: String)
    fun login()
    fun logout()
    fun addListener(listener: IAuthListener, isCache: Boolean)
    fun removeListener(listener: IAuthListener)
}
