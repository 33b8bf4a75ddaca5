/*
 * Launch screen that decides where the user goes next. onCreate stops on devices below Lollipop;
 * otherwise it obtains SplashViewModel and runs handleDirectToHome. That method does one of four
 * things: it finishes at once for an activity launched onto an existing task, it sends the user to
 * login when the network is down, or it subscribes to the view model's two LiveData signals and
 * asks the model to decide through jump2. Each signal opens either the login or the home screen
 * and then finishes this activity, so the splash does not stay behind it.
 */
package com.dorvarex.girgir

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Trace
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.location.LocationHelper
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.schemalaunch.IChannelService
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.UserAuthPart
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtils

/**
 * 闪屏页
 */
class SplashActivity : BaseActivity() {

    companion object

    /**
     * Nullable because onCreate returns before assigning it on unsupported SDK levels; every use
     * goes through a safe call.
     */
    private var viewModel: SplashViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        PerfTrace.mark("SplashActivity onCreate start")
        Trace.beginSection("SplashActivity onCreate start")
        super.onCreate(savedInstanceState)
        Trace.endSection()

        Trace.beginSection("SplashActivity onCreate init")
        // Below API 21 a blocking dialog is shown instead, and nothing else in onCreate runs.
        if (!checkSdkVersion()) return

        // Obtained through the provider, so the same instance, with its jump timer and auth
        // listener, survives a configuration change.
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        PerfTrace.mark("SplashActivity onCreate over")
        Trace.endSection()
        KLog.info("SplashActivity", "SplashActivity ScreenUtils start")

        // Posted rather than run inline, so screen setup runs after onCreate returns.
        LifecycleHandler(this).post {
            KLog.info("SplashActivity", "SplashActivity ScreenUtils LifecycleHandler post")
            ScreenHelper.init(this)
        }

        handleDirectToHome()
    }

    @DebugLog
    private fun handleDirectToHome() {
        Trace.beginSection("SplashActivity direct2HomeProcess")
        // isTaskRoot 为 false 说明SplashActivity不是任务栈的根Activity
        if (!isTaskRoot) {
            if (AuthHelper.isLogin()) { // 已经登录，处理 Intent 后直接结束
                viewModel?.handlePushIntent(intent)
                viewModel?.handleH5Intent(intent)
                finish()
                KLog.info("SplashActivity", "SplashActivity finish fromSchemeLaunchActivity isTaskRoot")
                return
            }
            KLog.info("SplashActivity", "SplashActivity 从后台恢复，未登陆，自动登陆")
            // Not logged in: if a login confirmation screen or a login screen already exists, this
            // extra splash just finishes and leaves that screen in front.
            if (Axis.getService(ILoginService::class.java)?.isConfirmActivityExist().orFalse()) {
                finish()
                return
            }
            if (Axis.getService(ILoginService::class.java)?.isLoginActExist().orFalse()) {
                finish()
                return
            }
            // Otherwise a login is started and the flow below continues, so the view model's auth
            // listener receives the result.
            UserAuthPart.login()
        }
        val networkAvailable = NetworkUtils.isNetworkActive(this)
        KLog.info("SplashActivity", "networkConnected = $networkAvailable")
        // Without a network, the login screen is opened directly and jump2 never runs.
        if (!networkAvailable) {
            Axis.getService(ILoginService::class.java)?.toLoginActivity2(this, false)
            finish()
            return
        }
        // Observers are registered before jump2, which may set a value synchronously on the main
        // thread.
        observeLiveData()

        requestLocation()//请求定位，主动进行定位

        // The link URI is handed on before jump2 can navigate away.
        handleH5AwakeIntent(intent)

        viewModel?.jump2()

        Trace.endSection()
    }

    @DebugLog
    override fun onResume() {
        Trace.beginSection("LGQ_SplashActivity_onResume_start")
        super.onResume()
        Trace.endSection()
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.info("SplashActivity", "onDestroy")
    }

    /**
     * 检查 SDK 版本，Android 5.0 开始
     */
    private fun checkSdkVersion(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The dialog cannot be cancelled, and its only button closes every activity of this
            // affinity and then exits the process.
            CommonDialog.Builder()
                .title(getString(R.string.revenue_tips))
                .content(getString(2131690795, "蜜蜜爱"))
                .singleButton(true)
                .cancelable(false)
                .confirmText(getString(R.string.login_sure))
                .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        finishAffinity()
                        System.exit(0)
                    }
                }).build()
                .show(this)
            return false
        }
        return true
    }

    /**
     * 处理 H5 唤醒 App 逻辑
     */
    private fun handleH5AwakeIntent(intent: Intent?) {
        if (intent != null) {
            val uriStr = intent.dataString
            // Only a non-empty data URI is forwarded; intents without data are ignored.
            if (uriStr != null && uriStr.isNotEmpty()) {
                KLog.info("SplashActivity", "cacheIntentIfIsH5AwakeApp() uri: $uriStr")
                Axis.getService(IChannelService::class.java)?.setJumpPageFromH5(uriStr)
            }
        }
    }

    override fun setWindowBackGroundNull(): Boolean {
        return false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        KLog.info("SplashActivity", "onWindowFocusChanged")
    }

    /**
     * 在开屏启动的时候就请求定位功能
     */
    private fun requestLocation() {
        val enable = LocationHelper.isEnabled()
        // isEnabled is compared with true, so a null result counts as disabled.
        if (enable == true && LocationHelper.needRequestUpdate()) {
            KLog.info("SplashActivity", "getLocation() requestLocationUpdate")
            LocationHelper.requestLocationUpdate()
        }
    }

    private fun observeLiveData() {
        // 登录动态
        viewModel?.loginPageLiveData?.observe(this, Observer<Boolean> {
            Axis.getService(ILoginService::class.java)?.toLoginActivity2(this, false)
            finish()
        })

        PerfTrace.mark("SplashActivity onCreate registerObserver")

        // 主页页面
        viewModel?.homePageLiveData?.observe(this, Observer<Boolean> {
            PerfTrace.mark("SplashActivity toHome")
            Axis.getService(IHomeService::class.java)?.toHome(this@SplashActivity)
            viewModel?.handlePushIntent(intent)
            finish()
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

}
