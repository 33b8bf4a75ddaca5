/*
 * Runs the login screen. It swaps login fragments into one container and watches the
 * LoginViewModel's live results. Those results lead to the home screen, the info confirmation
 * screen, a web page, or snackbars and toasts. It also shows kick-out and privacy dialogs.
 * Third-party and token logins wait in pending fields until the activity is resumed. They then go
 * through a READ_PHONE_STATE request, and a grant, a denial or an exception all end in the same
 * view-model login call. Privacy agreement gates account setup, and the Sly subscription from
 * onCreate lasts until onDestroy.
 */
package com.dorvarex.girgir.login.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Trace
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.TimeCatchType
import com.dorvarex.girgir.commonresource.util.TimeCatchUtil
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.LocaleUtil
import com.dorvarex.girgir.framework.util.PermissionState
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.util.StatusBarUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.UrlUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.been.PrivacyAgreedEvent
import com.dorvarex.girgir.login.fragment.LoginMainPageFragment
import com.dorvarex.girgir.login.fragment.PasswordLoginFragment
import com.dorvarex.girgir.login.fragment.PhoneLoginFragment
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.login.snackbar.SnackBarManager
import com.dorvarex.girgir.login.util.OneKeyManager
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.pref.CommonPref

private const val TAG = "LoginActivity"
/**
 * Fragment tags serve both as showFragment keys and as tags in the fragment manager.
 */
private const val LOGIN_FRAGMENT_MAIN = "login_main_fragment"
private const val LOGIN_FRAGMENT_PASSWORD = "login_password_fragment"
private const val LOGIN_FRAGMENT_PHONE = "login_phone_fragment"
/**
 * Passed with TimeCatchType.Splash in onResume to end a timing span.
 */
private const val LOGIN_CATCH_KEY2 = "key2"

/**
 * 登录页入口
 */
class LoginActivity : BaseActivity() {

    /**
     * Resolved on first access. ViewModelProvider(this) scopes the model to this activity, so it
     * outlives configuration changes.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    /**
     * Must not be read before setContentView, because findViewById(R.id.container) would return
     * null. In practice the first snackbarInfo value observed creates it.
     */
    private val snackBarManagerLazy = lazy { SnackBarManager(this, findViewById(R.id.container)) }
    private val viewModel: LoginViewModel
        get() = viewModelLazy.value
    private val snackBarManager: SnackBarManager
        get() = snackBarManagerLazy.value

    /**
     * Time of the last exit toast in milliseconds. 0 means none has been shown yet. exitApp uses
     * it for the two-press window.
     */
    private var lastBackPressTime = 0L
    /**
     * Holds a third-party login that was requested while the activity was below RESUMED. onResume
     * replays it.
     */
    private var pendingThirdPartyProduct: ThirdPartyProduct? = null
    /**
     * Read from the launch intent in onCreate.
     */
    private var hideBackPress = false

    /**
     * An empty value means no token login is pending. A non-empty value is replayed by onResume.
     */
    private var pendingToken: String = ""

    companion object {
        /**
         * Intent extra keys. start writes them, and onCreate and handleKickOut read them back.
         */
        private val argHideBackPressKey = "ARGS_HIDE_BACKPRESS"
        private val kickOutTypeKey = "KickOutType"

        /**
         * Falls back to ResUtil's context when context is null, and does nothing if both are null.
         * A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is set
         * for it.
         */
        fun start(context: Context?, hideBackPress: Boolean, kickoutType: Int, isShowPrivacy: Boolean) {
            val ctx = context ?: ResUtil.getContext()

            ctx?.run {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra(argHideBackPressKey, hideBackPress)
                intent.putExtra(kickOutTypeKey, kickoutType)
                intent.putExtra("isShowPrivacy", isShowPrivacy)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }
        }

        /**
         * Passes the enum's value, which handleKickOut compares against the same enum's values.
         */
        fun startWithKickOutType(context: Context?, hideBackPress: Boolean, kickoutType: ILoginService.KickOutType, isShowPrivacy: Boolean) {
            start(context, hideBackPress, kickoutType.value, isShowPrivacy)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Trace.beginSection must be paired with endSection on the same thread. The PerfTrace
        // marks bracket the same setup work.
        Trace.beginSection("LoginActivity onCreate")
        PerfTrace.record("LoginActivity onCreate start")
        window.setBackgroundDrawable(null)
        setContentView(R.layout.activity_login)
        // Registers for Sly messages, which reach onPrivacyConfirmAndHdidChangeEvent through the
        // binder. onDestroy unsubscribes.
        Sly.subscribe(this)
        hideBackPress = intent.getBooleanExtra(argHideBackPressKey, false)
        // The main fragment gets no back stack entry, so onBackPressed sees a count of 0 while it
        // is shown.
        showFragment(LOGIN_FRAGMENT_MAIN)
        observeViewModel()
        handleKickOut()
        // The account service is initialised here only when the agreement was accepted earlier.
        // Otherwise setup continues from the privacy dialog callback through
        // viewModel.onPrivacyAgreed.
        Axis.getService(IPrivacyService::class.java)?.let {
            if (it.isAgreePrivacyAgreement()) {
                Axis.getService(IAccountService::class.java)?.init()
            }
        }
        // Marks the login screen as existing. onDestroy sets the flag back to false.
        Axis.getService(ILoginService::class.java)?.setLoginActExistStatus(true)
        StatusBarUtil.setImmersive(this)
        // ScreenHelper.init is posted to the decor view, so it runs after the work already queued
        // there by setContentView.
        postStatusBarInit()
        PerfTrace.record("LoginActivity onCreate end")
        Trace.endSection()
        //延时Dialog弹窗
        findViewById<View>(R.id.container).postDelayed({
            //用户已不在登录页
            if (isFinishing || isDestroyed) {
                // If the user left during the 1000 ms delay, no dialog is added to a dying window.
                return@postDelayed
            }
            // showPrivacyDialog returns at once when agreement is already recorded, so this
            // callback runs only after a fresh agreement.
            showPrivacyDialog({
                Sly.postMessage(PrivacySelectEvent())
                viewModel.onPrivacyAgreed()
            })
        },1000)
    }

    /**
     * Sizes the given placeholder view to the status bar height so content sits below a
     * transparent bar. Below API 23 the placeholder is also painted colorPrimaryDark. A null view
     * leaves the window unchanged.
     */
    fun setTransparencyBar(viewFakeStatusBar: View?) {
        viewFakeStatusBar?.let {
            StatusBarUtil.setTransparent(this)
            val params = viewFakeStatusBar.layoutParams
            params.height = ScreenHelper.getStatusBarHeight(this)
            viewFakeStatusBar.layoutParams = params
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                viewFakeStatusBar.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            }
        }
    }

    @DebugLog
    private fun postStatusBarInit() {
        window?.run {
            decorView?.run {
                this.post {
                    ScreenHelper.init(this@LoginActivity)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        KLog.i(TAG, "onWindowFocusChanged() resume")
        //登录业务启动耗时-LoginActivity#onResume
        TimeCatchUtil.catchTime(TimeCatchType.Splash, LOGIN_CATCH_KEY2)?.end()
        // Replays a token login deferred by loginWithToken. Because pendingToken is non-empty
        // here, that call runs the login and clears the field.
        if (pendingToken.isNotEmpty()) {
            loginWithToken(pendingToken)
        }
        // Replays a deferred third-party login. The activity is now RESUMED, so loginThirdParty
        // goes ahead.
        pendingThirdPartyProduct?.run {
            loginThirdParty(this)
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Both a new intent and a return from the stopped state call viewModel.initNewIntent.
        viewModel.initNewIntent()
    }

    override fun onRestart() {
        super.onRestart()
        KLog.i(TAG, "onRestart() initNewIntent")
        viewModel.initNewIntent()
    }

    /**
     * Reads the kick-out type from the launch intent, with 0 as the default. Any value other than
     * None first consumes the service's pending kick-out event, then shows a message for that
     * type. AccountCancel formats the uid stored under account_cancel_login_uid into its message,
     * using 0 when no pref instance exists. ResetPassword uses a confirm-only, non-cancellable
     * CommonDialog. Any other type only consumes the event.
     */
    private fun handleKickOut() {

        val kickOutType = intent.getIntExtra(kickOutTypeKey, 0)
        if (kickOutType != ILoginService.KickOutType.None.value) {
            val loginService = Axis.getService(ILoginService::class.java)
            loginService?.consumeKickOutEvent()
            if (kickOutType == ILoginService.KickOutType.MultiLogin.value) {
                val loginService = Axis.getService(ILoginService::class.java)
                loginService?.showKickOutDialog(
                        this@LoginActivity
                        , ""
                        , getString(2131690457)
                        , ""
                )
            }else if (kickOutType == ILoginService.KickOutType.AccountCancel.value) {
                val uid = CommonPref.instance()?.getLong("account_cancel_login_uid", 0L) ?: 0L
                val loginService = Axis.getService(ILoginService::class.java)
                loginService?.showKickOutDialog(
                        this@LoginActivity
                        , ""
                    , String.format(getString(R.string.kick_out_account_cancel_msg), uid.toString())
                        , ""
                )
            } else if (kickOutType == ILoginService.KickOutType.Prohibition.value) {
                val loginService = Axis.getService(ILoginService::class.java)
                loginService?.showKickOutDialog(
                        this@LoginActivity
                        , ""
                        , getString(R.string.login_kick_out_prohibition_msg)
                        , ""
                )
            } else if (kickOutType == ILoginService.KickOutType.ResetPassword.value) {
                CommonDialog.Builder().title(ResUtil.getString(R.string.forgot_password)).content(ResUtil.getString(R.string.dialog_tips))
                        .onlyConfirm(true).contentGravity(Gravity.CENTER).cancelable(false).canceledOnTouchOutside(false).build()
                        .show(this)
            }
        }
    }

    /**
     * observe(this) ties every observer to this activity's lifecycle, so they fire only while it
     * is at least started and are removed on destroy.
     */
    private fun observeViewModel() {
        viewModel.loginSuccess().observe(this) { // login success
            Axis.getService(IHomeService::class.java)?.toHome(this)
            finish()
        }

        viewModel.needConfirmInfo().observe(this) {
            // Acts only when user info is present. It opens the confirmation screen with the
            // account and a login type derived from the third-party product, which is 0 if the
            // service is absent.
            viewModel.getUserInfo()?.let { userInfo ->
                Axis.getService(ILoginService::class.java)?.toConfirmInfoActivity(this@LoginActivity, userInfo, viewModel.getLoginAccount(), Axis.getService(ILoginService::class.java)?.getLoginType(viewModel.getThirdPartyProduct()) ?: 0)
                finish()
            }
        }

        viewModel.authFail().observe(this) {
            it?.run {
                // For resultCode -16, description is used as a URL. It is opened in the web view
                // with the current language appended as the lang parameter.
                if (this.resultCode == -16) {
                    Axis.getService(IWebViewService::class.java)?.start(
                            this@LoginActivity
                            , UrlUtil.appendParam(this.description, "lang", LocaleUtil.getLanguage())
                    )
                } else {
                    // Otherwise the server code picks a snackbar type, and unlisted codes get type
                    // -1 plus a toast. 1200001 also uses -1 but shows the WeChat-specific toast
                    // when the login came from the WeChat third-party flow.
                    when (this.serverCode) {
                        400011, 400013 -> viewModel.showSnackbar(-2)
                        400012, 400014 -> viewModel.showSnackbar(3)
                        400002 -> viewModel.showSnackbar(8)
                        400003 -> viewModel.showSnackbar(9)
                        400005 -> viewModel.showSnackbar(-3, this.description)
                        400006 -> viewModel.showSnackbar(-3, getString(R.string.login_kick_out_prohibition_msg))
                        410014 -> viewModel.showSnackbar(-3, this.extraMessage)
                        1200001 -> {
                            viewModel.showSnackbar(-1)
                            if (viewModel.getLoginFrom() == LoginViewModel.LoginFrom.THIRD_PART) {
                                val thirdPart = viewModel.getThirdPartyProduct()
                                if (thirdPart == ThirdPartyProduct.WECHAT) {
                                    ToastUtil.show(R.string.oneky_third_part_fail_hint_wechat)
                                } else {
                                    ToastUtil.show(R.string.oneky_fail_hint)
                                }
                            } else {
                                ToastUtil.show(R.string.oneky_fail_hint)
                            }
                        }
                        else -> {
                            viewModel.showSnackbar(-1)
                            ToastUtil.show(R.string.oneky_fail_hint)
                        }
                    }
                }
            }
        }

        // A null value dismisses the current snackbar. Otherwise the type and spread arguments go
        // to SnackBarManager.show.
        viewModel.snackbarInfo().observe(this) {
            if (it != null) {
                snackBarManager.show(it.type, *it.args)
            } else {
                snackBarManager.dismiss()
            }
        }

        // Null values are ignored. true and false show or hide the base activity's loading view.
        viewModel.loading().observe(this) {
            it?.let {
                if (it) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
        }

    }

    /**
     * Replaces whatever the container holds. The main page adds no back stack entry, while the
     * password and phone pages are pushed so that back returns to the main page.
     * commitAllowingStateLoss also works after state is saved, but such a change is lost if the
     * activity is later restored. Unknown tags do nothing.
     */
    fun showFragment(showTag: String) {
        when (showTag) {
            LOGIN_FRAGMENT_MAIN -> supportFragmentManager.beginTransaction()
                    .replace(R.id.container, LoginMainPageFragment(), showTag)
                    .commitAllowingStateLoss()
            LOGIN_FRAGMENT_PASSWORD -> supportFragmentManager.beginTransaction()
                    .replace(R.id.container, PasswordLoginFragment(), showTag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            LOGIN_FRAGMENT_PHONE -> supportFragmentManager.beginTransaction()
                    .replace(R.id.container, PhoneLoginFragment(), showTag)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to all current fragments, so each fragment must filter by requestCode
        // itself.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        val count = supportFragmentManager.backStackEntryCount
        KLog.i(TAG, "onBackPressed() count: $count")
        // With no pushed page, the app is sent to the home screen instead of finishing this
        // activity. If no home activity can be started, exitApp's two-press exit is used.
        if (count == 0) {
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                KLog.e(TAG, "onBackPressed fail", e)
                exitApp()
            } catch (e: SecurityException) {
                KLog.e(TAG, "onBackPressed fail", e)
                exitApp()
            }
        } else {
            // Pops the password or phone page back to the main page.
            supportFragmentManager.popBackStack()
        }
    }

    private fun exitApp() {
        // The first press, or a press more than 2000 ms after the last one, only shows the toast
        // and records the time. A second press within 2000 ms finishes the task's activities,
        // clears Glide's memory cache and ends the process. For example, presses at 0 and 1500 ms
        // exit, while presses at 0 and 2500 ms just toast twice.
        if (lastBackPressTime <= 0 || System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis()
            Toast.makeText(applicationContext, R.string.toast_exit, Toast.LENGTH_SHORT).show()
        } else {
            finishAffinity()
            GlideUtils.clearMemory(this)
            kotlin.system.exitProcess(0)
        }
    }

    override fun finish() {
        // Hides the soft keyboard before every finish, including those made by the login
        // observers.
        hideKeyboard()
        super.finish()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView gives null if no decor view exists yet, and then nothing is hidden.
        val view = window.peekDecorView()
        view?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    fun loginThirdParty(thirdPartyProduct: ThirdPartyProduct) {
        // While the page is not resumed, the first call only stores the product and returns.
        // onResume calls again, which clears the pending value and runs the login, so each stored
        // value is used once.
        if (pendingThirdPartyProduct == null && !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            pendingThirdPartyProduct = thirdPartyProduct
            return
        }
        pendingThirdPartyProduct = null

        try {
            // READ_PHONE_STATE is requested, but the login runs whether or not it is granted. Only
            // a grant sets PermissionState.phoneStateGranted. Every branch, including the catch
            // when the request throws, calls appRun and sends the channel report before logging
            // in.
            withPermission(object : BaseActivity.PermissionCallback {
                override fun hasPermission() {
                    KLog.i(TAG, "loginOneKey requestEachCombined granted true")
                    HiidoSDK.instance().appRun()
                    PermissionState.phoneStateGranted = true
                    Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                    viewModel.loginThirdParty(this@LoginActivity, thirdPartyProduct)
                }
                override fun noPermission() {
                    KLog.i(TAG, "loginOneKey requestEachCombined granted false")
                    HiidoSDK.instance().appRun()
                    Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                    viewModel.loginThirdParty(this@LoginActivity, thirdPartyProduct)
                }
            }, Manifest.permission.READ_PHONE_STATE)
        }catch (e:Exception){
            KLog.i(TAG, "loginThirdParty requestEachCombined error:${e.stackTraceToString()}")
            HiidoSDK.instance().appRun()
            Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
            viewModel.loginThirdParty(this@LoginActivity, thirdPartyProduct)
        }
    }

    fun loginWithToken(token: String) {
        // Two-step handoff like loginThirdParty, always deferred to onResume. An empty token is
        // stored as "nothing pending", so onResume never retries it.
        if (pendingToken.isEmpty()) {
            pendingToken = token
            return
        }
        pendingToken = ""
        try {

            // Same permission flow as loginThirdParty, ending in the one-key login with this
            // token.
            withPermission(object : BaseActivity.PermissionCallback {
                override fun hasPermission() {
                    KLog.i(TAG, "loginOneKey requestEachCombined granted true")
                    HiidoSDK.instance().appRun()
                    PermissionState.phoneStateGranted = true
                    Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                    viewModel.loginOneKey(token)
                }
                override fun noPermission() {
                    KLog.i(TAG, "loginOneKey requestEachCombined granted false")
                    HiidoSDK.instance().appRun()
                    Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                    viewModel.loginOneKey(token)
                }
            }, Manifest.permission.READ_PHONE_STATE)
        }catch (e:Exception){
            KLog.i(TAG, "loginOneKey requestEachCombined error:${e.stackTraceToString()}")
            HiidoSDK.instance().appRun()
            Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
            viewModel.loginOneKey(token)
        }
    }

    @MessageBinding
    fun onPrivacyConfirmAndHdidChangeEvent(event: PrivacyAgreedEvent) {
        Axis.getService(IHiido::class.java)?.run {
            sendEvent("20001", "0001", "")
        }
    }

    fun showPrivacyDialog(callback: () -> Unit) {
        // Returns at once while the process-wide agreement flag is set. Agreeing sets the flag,
        // runs callback and dismisses the dialog. Declining brings up the blocking variant with
        // the same callback.
        if (PrivacyDialog.isAgreePrivacy) {
            return
        }
        val privacyDialog = Axis.getService(IPrivacyService::class.java)?.getPrivacyDialog(this, true, object : IPrivacyService.IDialogClickListener {
            override fun onClick(sure: Boolean) {
                if (sure){
                    PrivacyDialog.isAgreePrivacy = true
                    callback.invoke()
                    mDialogManager?.dismissCurrent()
                }else{
                    showBlockingPrivacyDialog(callback)
                }
            }
        })
        mDialogManager?.addDialog(privacyDialog as IDialog)
    }

    /**
     * Asks for the privacy agreement before [callback]; on agreement the gated setup of onCreate runs
     * first.
     */
    fun requirePrivacy(callback: () -> Unit) {
        // If agreement is already recorded, nothing runs here, not even callback.
        showPrivacyDialog {
            Sly.postMessage(PrivacySelectEvent())
            viewModel.onPrivacyAgreed()
            callback.invoke()
        }
    }

    /**
     * The listener ignores refusals, so only agreement sets the flag and runs callback. The dialog
     * is queued first and the current one is dismissed, so it takes the refused dialog's place.
     */
    fun showBlockingPrivacyDialog(callback:() -> Unit){
        val privacyDialog = Axis.getService(IPrivacyService::class.java)?.
            getPrivacyDialog(this, false, object : IPrivacyService.IDialogClickListener {
            override fun onClick(sure: Boolean) {
                if (sure){
                    PrivacyDialog.isAgreePrivacy = true
                    callback.invoke()
                    mDialogManager?.dismissCurrent()
                }
            }
        })
        mDialogManager?.addDialogFirst(privacyDialog as IDialog)
        mDialogManager?.dismissCurrent()
    }

    override fun onDestroy() {
        // Clears OneKeyManager, resets the existence flag set in onCreate, and drops the Sly
        // subscription before the base teardown.
        OneKeyManager.onDestroy()
        Axis.getService(ILoginService::class.java)?.setLoginActExistStatus(false)
        Sly.unSubscribe(this)
        super.onDestroy()
    }

}
