/*
 * Decides whether the launch screen leads to login or to home, and reports the choice through two
 * LiveData flags that SplashActivity observes. It registers as an auth listener when created and
 * again when a LoginModuleInitializedEvent arrives through Sly, and it removes both in onCleared.
 * jump2 answers at once from the stored login state, or it starts a timer job that a later login
 * callback cancels; whichever comes first sets a flag. The handle methods forward links from push
 * extras and intent data to the URI service.
 */
package com.dorvarex.girgir

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.been.LoginModuleInitializedEvent
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.push.api.bean.MiddleStyleNotifyInfo
import com.dorvarex.girgir.push.api.bean.NotifyInfo
import com.dorvarex.girgir.schemalaunch.IUriService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.AccountInfo
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.api.UserAuthPart
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

class SplashViewModel : ViewModel(), IAuthListener {

    private val tag = "SplashViewModel"

    /**
     * Timeout job started by jump2. Any login success or failure cancels it, so a late timer
     * cannot send a logged-in user to the login page.
     */
    private var jumpJob: Job? = null

    private var pendingJob: Job? = null

    /**
     * Both flags are only ever set to true; observers treat any emission as a navigation request.
     */
    val loginPageLiveData = MutableLiveData<Boolean>()

    val homePageLiveData = MutableLiveData<Boolean>()

    init {
        KLog.info(tag, "init SplashViewModel()")
        UserAuthPart.addListener(this, isCache = false)
        Sly.subscribe(this)
    }

    override fun onCleared() {
        super.onCleared()
        KLog.info(tag, "onCleared()")
        UserAuthPart.removeListener(this)
        cancelJumpJob()
        pendingJob?.cancel()
        Sly.unsubscribe(this)
    }

    override fun onLoginCancel() {
        KLog.warn(tag, "onLoginCancel()")
    }

    override fun onLoginFailed(result: AuthFailResult) {
        KLog.warn(tag, "onLoginFailed() error is: ${result.description}")
        cancelJumpJob()
        // Cancelling the timer first keeps it from posting a second login signal.
        loginPageLiveData.value = true
    }

    override fun onLoginInterceptor(account: AccountInfo) {
        KLog.info(tag, "onLoginInterceptor() account is: $account")
    }

    override fun onLoginSuccess(info: AccountInfo) {
        KLog.info(tag, "onLoginSuccess(), userInfo is: $info")
        // Stores the account, reports the login and initialises the business switches before
        // signalling home.
        UserManager.updateLoginInfo(info)
        Axis.getService(IHiido::class.java)?.reportLogin()
        Axis.getService(IBizSwitchService::class.java)?.init()
        cancelJumpJob()
        homePageLiveData.value = true
    }

    override fun onRequestVerificationCodeRes(result: AuthFailResult) {
        KLog.info(tag, "onRequestVerificationCodeRes()")
    }

    @DebugLog
    private fun getAuthInfo(): AccountInfo {
        return AuthHelper.getAccountInfo()
    }

    /**
     * true 表示登录无效或者还没有登录
     */
    private fun isLoginInvalid() = AuthHelper.getLoginRecord() != null && (!getAuthInfo().isValid || getAuthInfo().uid == 0L)

    private fun cancelJumpJob(){
        jumpJob?.cancel()
    }

    fun jump2() {
        // Checked in order: an invalid stored login goes to login at once, a current login goes
        // home at once, and only otherwise does the timer start.
        if (isLoginInvalid()) {
            KLog.info(tag, "jump() is login: false")
            loginPageLiveData.value = true
            return
        }
        if (AuthHelper.isLogin()) {
            KLog.info(tag, "jump() AuthModel.isLogin: true")
            UserManager.updateLoginInfo(AuthHelper.getLoginAccount())
            Axis.getService(IHiido::class.java)?.reportLogin()
            cancelJumpJob()
            homePageLiveData.value = true
            return
        }
        KLog.info(tag, "jump() AuthModel.isLogin: false")

        // Runs on the Default dispatcher, so results are published with postValue; the total wait
        // before the fallback is 500 + 3500 = 4000 ms.
        jumpJob = viewModelScope.launch(Dispatchers.Default) {
            // 500ms 后提前判断登录是否无效，无效则直接去登录页
            delay(500)
            if (isLoginInvalid()) {
                KLog.info(tag, "jump() mJumpLoginPageJob sure not logged in")
                loginPageLiveData.postValue(true)
                return@launch
            }
            // 仍未收到登录回调，超时后去登录页
            delay(3500)
            KLog.info(tag, "jump() mJumpLoginPageJob time out")
            loginPageLiveData.postValue(true)
        }
    }

    fun handlePushIntent(intent: Intent?) {
        KLog.info(tag, "handlerPushIntent intent = $intent.")
        if (intent != null) {
            try {
                val payload = intent.getStringExtra("payload")
                // A non-empty payload is parsed as NotifyInfo; if it has no skiplink, the same
                // JSON is parsed again as MiddleStyleNotifyInfo and its yypushskiplink is used
                // instead.
                if (payload?.isNotEmpty() == true){
                    KLog.info("SplashActivity", "handlerFcmPush payload = $payload")
                    val notifyInfo = JsonUtils.fromJson(payload, NotifyInfo::class.java)
                    // 内部跳转
                    if (!notifyInfo?.skiplink.isNullOrEmpty()) {
                        Axis.getService(IUriService::class.java)?.handlerUri(notifyInfo?.skiplink,true)
                    } else {// 中部跳转
                        val middleStyleNotifyInfo = JsonUtils.fromJson(payload, MiddleStyleNotifyInfo::class.java)
                        val yypushskiplink = middleStyleNotifyInfo?.yypushskiplink
                        if (!yypushskiplink.isNullOrEmpty()) {
                            Axis.getService(IUriService::class.java)?.handlerUri(yypushskiplink, true)
                        }
                    }
                    // Missing ids default to 0. A non-numeric id throws, the catch below absorbs
                    // it, and the extra_uri step is then skipped.
                    val msgId = intent.getStringExtra("msgid")?.toLong() ?: 0L
                    val pushId = intent.getStringExtra("pushid")?.toLong() ?: 0L
                    Axis.getService(IPushService::class.java)?.uploadFcmClickEvtToHiido(AppContext.getContext(), msgId, pushId)
                }
                // extra_uri is handled apart from payload, so an intent carrying both routes two
                // URIs.
                val extraUri = intent.getStringExtra("extra_uri")
                if (!extraUri.isNullOrEmpty()) {
                    Axis.getService(IUriService::class.java)?.handlerUri(extraUri, true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun handleH5Intent(intent: Intent?) {
        KLog.info(tag, "handlerH5Intent intent = $intent.")
        // Unlike the push path, this passes the data string, possibly null, unchecked and without
        // the true flag.
        Axis.getService(IUriService::class.java)?.handlerUri(intent?.dataString)
    }

    @MessageBinding
    fun loginModuleInitializedEvent(event: LoginModuleInitializedEvent) {
        KLog.info(tag, "loginModuleInitializedEvent()")
        UserAuthPart.addListener(this, isCache = false)
    }
}
