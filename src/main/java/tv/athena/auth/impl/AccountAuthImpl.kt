/*
 * Bridges the account-auth API onto the login core returned by getAuthCore(): each public method
 * forwards its arguments to one core call and wraps the caller's callback in an adapter that turns
 * core results into API callbacks. Short overloads fill missing arguments with empty strings or
 * fixed flags and delegate to a fuller overload. When getAuthCore() yields null, methods returning
 * Int give -1 and the others do nothing, so no callback fires. Password logins share one callback
 * object, which routes results into the inherited login-success, failure and listener paths
 * instead of a per-call callback.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.IPasswordLoginCallback
import com.yy.platform.loginlite.NextVerify
import com.yy.platform.loginlite.YYInfo

import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthInfo
import tv.athena.auth.api.IAnonyLoginCallback
import tv.athena.auth.api.IAuthCallBack
import tv.athena.auth.api.IAuthWithVerifyListener
import tv.athena.auth.api.IUserInfoCallBack
import tv.athena.auth.api.NextVerifyInfo
import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.util.hiido.HiidoStatistics

internal abstract class AccountAuthImpl : BaseAuth() {

    override fun requestEmailCode(email: String, useType: Int, emailCodeCallback: IAuthCallBack) {
        requestEmailCode(email, useType, "", emailCodeCallback)
    }

    override fun requestEmailCode(email: String, useType: Int, dynCode: String, emailCodeCallback: IAuthCallBack) {
        KLog.i("AccountAuth", "requestSmsCode email:$email")
        // The OTP is fetched on every email-code request regardless of AuthHelper.isOtpEnabled(),
        // unlike modifyPwdByVerifyCode.
        val otp: String = getOTP("")
        getAuthCore()?.getEmailVerifyCode(email, loginAppId, useType, otp, dynCode,
                EmailCodeCallbackAdapter(emailCodeCallback))

        // The statistics report is sent even when the core is null and no request was made.
        HiidoStatistics.report(hiidoAppKey, "requestEmailCode", "click", 1)
    }

    override fun verifyEmailCode(email: String, verifyCode: String, useType: Int, callback: IAuthCallBack): Int {
        return verifyEmailCode(email, verifyCode, useType, "", callback)
    }

    override fun verifyEmailCode(email: String, verifyCode: String, useType: Int, dynCode: String, callback: IAuthCallBack): Int {
        KLog.i("AccountAuth", "verifyEmailCode email:$email")
        val otp: String = getOTP("")
        // Returns the core's request result, or -1 when no core is available; the adapter reports
        // the outcome later through callback.
        return getAuthCore()?.verifyEmailCode(email, verifyCode, useType, otp, dynCode,
                VerifyEmailCallbackAdapter(callback)) ?: -1
    }

    override fun registerByVerifyCode(account: String, verifyCode: String, password: String, authInfoCallback: IUserInfoCallBack) {
        registerByVerifyCode(account, verifyCode, password, "", authInfoCallback)
    }

    override fun registerByVerifyCode(account: String, verifyCode: String, password: String, dynCode: String, authInfoCallback: IUserInfoCallBack) {
        // With no core the call is skipped and authInfoCallback is never invoked.
        getAuthCore()?.registerByVerifyCode(account, verifyCode,
                password, dynCode, UserInfoCallbackAdapter(authInfoCallback))
    }

    override fun anonymousLogin(terminalType: Long, callback: IAnonyLoginCallback): Int {
        return getAuthCore()?.anonymousLogin(terminalType, AnonymousLoginCallbackAdapter(callback)) ?: -1
    }

    override fun syncPcid(bizName: String) {
        // Both pcid calls go through the core's risk object; a null core or null risk makes
        // syncPcid a no-op and getPcid return null.
        getAuthCore()?.risk?.syncPcid(bizName)
    }

    override fun getPcid(): String? {
        return getAuthCore()?.risk?.pcid
    }

    override fun loginWithPassword(account: String, password: String): Int {
        return loginWithPassword(account, password, "")
    }

    override fun loginWithPassword(account: String, password: String, isBindMobile: Boolean, isPasswordEncrypt: Boolean): Int {
        // Here the caller chooses isBindMobile and isPasswordEncrypt, while dynCode is always
        // empty.
        return getAuthCore()?.passwordLogin(account, password, "", isBindMobile,
                isPasswordEncrypt, passwordLoginCallback) ?: -1
    }

    override fun loginWithPassword(account: String, password: String, dynCode: String): Int {
        // Fixed flags: isBindMobile false and isPasswordEncrypt true, so loginWithPassword(a, p)
        // ends up as passwordLogin(a, p, "", false, true, passwordLoginCallback).
        return getAuthCore()?.passwordLogin(account, password, dynCode, false,
                true, passwordLoginCallback) ?: -1
    }

    override fun modifyPwdByVerifyCode(account: String, verifyCode: String,
                                       password: String, modifyPwdCallback: IAuthCallBack): Int {
        return modifyPwdByVerifyCode(account, verifyCode, password, "", modifyPwdCallback)
    }

    override fun bindPhoneByToken(appid: String, uid: Long, otp: String, channel: String, token: String, thirdAppid: String, userIp: String, region: String, ext: MutableMap<String, String>, callback: IAuthCallBack): Int {
        return getAuthCore()?.quickBindMobile(appid,uid,otp,channel,token,thirdAppid,userIp,region,ext, BindPhoneCallbackAdapter(callback)) ?: -1
    }

    override fun modifyPwdByVerifyCode(account: String, verifyCode: String, password: String,
                                       dynCode: String, modifyPwdCallback: IAuthCallBack): Int {
        // The OTP is only requested when AuthHelper.isOtpEnabled() is true; otherwise an empty
        // string is sent in its place.
        val otp = if (AuthHelper.isOtpEnabled()) {
            getOTP("")
        } else {
            ""
        }
        return getAuthCore()?.modifyPwdByVerifyCode(account, verifyCode, password, otp, dynCode,
                ModifyPwdCallbackAdapter(modifyPwdCallback)) ?: -1
    }

    /**
     * Shared by every password-login overload, so a result is tied to its call only by requestId,
     * which these handlers ignore.
     */
    private val passwordLoginCallback: IPasswordLoginCallback = object : IPasswordLoginCallback {
        override fun onSuccess(requestId: Int, user: YYInfo?) {
            // A null user still counts as success and yields uid 0, isNewUser false and an empty
            // mobile mask.
            val authInfo = AuthInfo.Builder()
                    .uid(user?.mUid ?: 0)
                    .isNewUser(user?.mIsNewUser ?: false)
                    .mobileMask(user?.mobileMask ?: "")
                    .build()
            onLoginSuccess(authInfo, false)
        }

        override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
            // codeType is mapped to a FailType by AuthFailResult.fromCode, and a null description
            // becomes an empty string.
            val failResult = AuthFailResult(AuthFailResult.fromCode(codeType), resCode, resDesc ?: "", "")
            notifyFail(failResult)
        }

        override fun onNext(requestId: Int, authCode: Int, authDesc: String?, dynVerify: NextVerify?) {
            // Copying the property into a local lets the is-check below smart-cast it, which a
            // mutable or open property would not allow.
            val authListener = authListener
            // Only listeners implementing IAuthWithVerifyListener can continue with the extra
            // verification step; any other listener gets a failure with code 900007 instead, and a
            // null listener gets nothing.
            if (authListener is IAuthWithVerifyListener) {
                authListener.onLoginNextVerify(NextVerifyInfo(authCode, dynVerify?.mDynVer ?: "", authDesc ?: ""))
            } else {
                authListener?.onLoginFailed(
                        AuthFailResult(AuthFailResult.FailType.AUTH_ARCH,
                                900007, authDesc ?: "", "")
                )
            }
        }
    }

}
