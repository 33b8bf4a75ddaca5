package com.dorvarex.girgir.login.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.UserManager
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.BuildConfig
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.service.IRPCService
import com.dorvarex.girgir.login.IPhoneCodeModel
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.util.LastLoginStore
import com.dorvarex.girgir.login.util.LoginTypeState
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import tv.athena.auth.api.AccountInfo
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.IAuthCallBack
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.api.NextVerifyInfo
import tv.athena.auth.api.UserAuthPart
import tv.athena.auth.impl.AuthImpl
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.RuntimeInfo

/**
 * State of the login page: runs the logins through the auth SDK and reports success, failure,
 * loading and the message bar.
 */
class LoginViewModel : ViewModel(), IAuthListener {

    enum class LoginFrom { PHONE, PASSWORD, ONE_KEY, THIRD_PART }

    class LoginFailInfo(val resultCode: Int, val description: String, val serverCode: Int, val extraMessage: String)

    class SnackbarInfo(val type: Int, val args: Array<String>)

    private val loginSuccessData = MutableLiveData<Boolean>()
    private val needConfirmInfoData = MutableLiveData<Boolean>()
    private val authFailData = MutableLiveData<LoginFailInfo?>()
    private val snackbarData = MutableLiveData<SnackbarInfo?>()
    private val loadingData = MutableLiveData<Boolean?>()

    private var userInfo: GirgirUser.UserInfo? = null
    private var loginAccount = ""
    private var thirdPartyProduct: ThirdPartyProduct? = null
    private var loginFrom = LoginFrom.PHONE

    /** True while a login started here is waiting for its result; other auth results are ignored. */
    private var loginPending = false

    init {
        UserAuthPart.addListener(this)
    }

    fun loginSuccess(): LiveData<Boolean> = loginSuccessData
    fun needConfirmInfo(): LiveData<Boolean> = needConfirmInfoData
    fun authFail(): LiveData<LoginFailInfo?> = authFailData
    fun snackbarInfo(): LiveData<SnackbarInfo?> = snackbarData
    fun loading(): LiveData<Boolean?> = loadingData

    fun getUserInfo(): GirgirUser.UserInfo? = userInfo
    fun getLoginAccount(): String = loginAccount
    fun getThirdPartyProduct(): ThirdPartyProduct? = thirdPartyProduct
    fun getLoginFrom(): LoginFrom = loginFrom
    fun getSnackbarInfo(): SnackbarInfo? = snackbarData.value

    fun showSnackbar(type: Int, vararg args: String?) {
        snackbarData.value = SnackbarInfo(type, args.map { it ?: "" }.toTypedArray())
    }

    fun showTip(type: Int) = showSnackbar(type)

    fun dismissSnackbar() {
        snackbarData.value = null
    }

    /** The page came back (new intent or restart): a stale loading state is cleared. */
    fun initNewIntent() {
        loadingData.value = false
    }

    /** Privacy was agreed on the login page: the auth SDK and one-key login start now. */
    fun onPrivacyAgreed() {
        val appId = when (EnvManager.env) {
            Env.TEST -> BuildConfig.service_appid_test
            Env.DEV -> BuildConfig.service_appid_dev
            else -> BuildConfig.service_appid_product
        }
        // The service channel is started at launch only once privacy is agreed; a fresh agreement starts it here.
        Axis.getService(IRPCService::class.java)?.initService()
        Axis.getService(ILoginService::class.java)?.init(appId)
        Axis.getService(IAccountService::class.java)?.init()
    }

    private fun start(from: LoginFrom, account: String) {
        loginFrom = from
        loginAccount = account
        loginPending = true
        loadingData.value = true
        dismissSnackbar()
    }

    /** Sends an SMS code to [phone]; [done] gets true once it was sent. */
    fun requestSmsCode(phone: String, done: (Boolean) -> Unit) {
        AuthImpl.requestEmailCode(phone, 1, object : IAuthCallBack {
            override fun onSuccess(requestId: Int) = done(true)
            override fun onNext(requestId: Int, authCode: Int, authDesc: String, info: NextVerifyInfo) = done(false)
            override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String) {
                showSnackbar(-3, resDesc)
                done(false)
            }
        })
    }

    fun loginWithSmsCode(phone: String, code: String, regionCode: Int) {
        start(LoginFrom.PHONE, phone)
        LoginTypeState.loginType = 3
        Axis.getService(IPhoneCodeModel::class.java)?.run {
            setPhoneCode(phone, regionCode)
            savePhoneCode()
        }
        if (AuthImpl.loginWithSmsCode(phone, code) < 0) notReady()
    }

    fun loginWithPassword(account: String, password: String) {
        start(LoginFrom.PASSWORD, account)
        LoginTypeState.loginType = 9
        Axis.getService(IPhoneCodeModel::class.java)?.setLastPwPhone(account)
        if (AuthImpl.loginWithPassword(account, password) < 0) notReady()
    }

    fun loginOneKey(token: String) {
        start(LoginFrom.ONE_KEY, "")
        LoginTypeState.loginType = 10
        if (AuthImpl.loginWithToken("jverify", token) < 0) notReady()
    }

    /** WeChat/QQ buttons: the activity runs the login once it is back in front. */
    fun login(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        (activity as? LoginActivity)?.loginThirdParty(product)
    }

    /** No third-party sign-in SDK is part of this build, so the attempt fails with a notice. */
    fun loginThirdParty(activity: Activity, product: ThirdPartyProduct) {
        thirdPartyProduct = product
        start(LoginFrom.THIRD_PART, "")
        onLoginFailed(AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, -1,
            RuntimeInfo.sAppContext.getString(R.string.login_third_party_unavailable), ""))
    }

    private fun notReady() {
        onLoginFailed(AuthFailResult(AuthFailResult.FailType.AUTH_NOT_INIT, -1, "auth not initialised", ""))
    }

    override fun onLoginSuccess(info: AccountInfo) {
        if (!loginPending) return
        loginPending = false
        loadingData.value = false
        KLog.i("LoginViewModel", "login success uid=${info.uid} new=${info.isNewUser}")
        UserManager.updateLoginInfo(info)
        LastLoginStore.save(LoginTypeState.loginType, null)
        Axis.getService(IHiido::class.java)?.reportLogin()
        if (info.isNewUser) {
            userInfo = GirgirUser.UserInfo().apply { uid = info.uid }
            needConfirmInfoData.value = true
        } else {
            loginSuccessData.value = true
        }
    }

    override fun onLoginFailed(result: AuthFailResult) {
        if (!loginPending) return
        loginPending = false
        loadingData.value = false
        authFailData.value = LoginFailInfo(result.resultCode, result.description, result.resultCode, result.extraMessage)
    }

    override fun onLoginCancel() {
        loginPending = false
        loadingData.value = false
    }

    override fun onLoginInterceptor(account: AccountInfo) {}

    override fun onRequestVerificationCodeRes(result: AuthFailResult) {}

    override fun onCleared() {
        UserAuthPart.removeListener(this)
        super.onCleared()
    }
}
