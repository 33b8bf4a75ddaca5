/*
 * Runs phone-number one-tap login and one-tap phone binding on top of JVerificationInterface.
 * initSdk initializes the SDK and then calls preLogin, which stores its result in preLoginSuccess
 * and posts it as PreLoginSucEvent. oneKeyLogin and oneKeyBindPhone open the SDK auth page only
 * when that flag is true and isOneKeyEnable agrees; otherwise they close the page or go to the
 * manual bind page. Each flow installs its own JVerifyUIConfig, and startLoginAuth turns the SDK
 * result into an ICallBack call. The token goes either to LoginActivity.loginWithToken or into a
 * signed bind-phone request, and onDestroy is the shared teardown used by every path.
 */
package com.dorvarex.girgir.login.util

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import cn.jiguang.verifysdk.api.AuthPageEventListener
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig

import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppInstallChecker
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ScreenHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.ClickHelper
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import com.dorvarex.girgir.framework.widget.guideview.dp2px
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.BuildConfig
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.setLogo
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import com.dorvarex.girgir.login.been.PreLoginSucEvent
import com.dorvarex.girgir.login.been.PrivacyAgreedEvent
import com.dorvarex.girgir.login.defaultChecked
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.login.widget.LastLoginTipView
import com.dorvarex.girgir.url.api.IUrlProviderService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.yy.hiidostatis.api.HiidoSDK

import tv.athena.http.api.IHttpService
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.AuthModel
import tv.athena.core.axis.Axis
import tv.athena.core.sly.EventBusInstance
import tv.athena.klog.api.KLog
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.RuntimeInfo
import tv.athena.util.toast.ToastCompat

/**
 * The two flags below live in this singleton, so every caller in the process shares them and they
 * persist across activities.
 */
object OneKeyManager {

    /**
     * Links startLoginAuth's SDK callback to the two flows: onSuccess gets the non-null token, and
     * onFail gets the SDK result code, which is 6000 when that code arrived without a token.
     */
    interface ICallBack {
        fun onSuccess(token: String)
        fun onFail(code: Int)
    }

    /**
     * Set only in the preLogin callback: true for code 7000, false for any other code. Once it is
     * true, preLogin returns early and never calls the SDK again.
     */
    private var preLoginSuccess = false
    /**
     * Becomes true on the first checkbox-checked event (6), and no shown code resets it, so the
     * privacy-agreed setup in startLoginAuth runs at most once per process.
     */
    private var hasAgreed = false

    /**
     * Closes the dialog opened by showLoading; the loginAuth result callback and both
     * bind-response branches call it.
     */
    private fun dismissBindProgress() {
        KLog.d("OneKeyManager", "dismissBindProgress")
        DialogHelper.dismissLoading(AppContextHolder.getContext())
    }

    private fun showLoading() {
        KLog.d("OneKeyManager", "showLoading")
        DialogHelper.showLoading(AppContextHolder.getContext())
    }


    /**
     * Not cached: preLogin, oneKeyLogin and oneKeyBindPhone each ask the SDK again when they run.
     */
    @JvmStatic
    fun isOneKeyEnable(): Boolean {
        val enable = JVerificationInterface.checkVerifyEnable(RuntimeInfo.sAppContext)
        KLog.d("OneKeyManager", "isOneKeyEnable $enable ")
        return enable
    }

    /**
     * SDK 初始化
     */
    @JvmStatic
    fun initSdk() {
        JVerificationInterface.setDebugMode(true)
        KLog.d("OneKeyManager", "JVerificationInterface init start")
        // When the SDK is already initialized, the init callback is skipped and preLogin runs at
        // once.
        if (JVerificationInterface.isInitSuccess()) {
            KLog.d("OneKeyManager", "JVerificationInterface.isInitSuccess()")
            preLogin()
        } else {
            JVerificationInterface.init(
                RuntimeInfo.sAppContext,
                6000
            ) { code, msg ->
                KLog.d("OneKeyManager", "JVerificationInterface#code = $code")
                // Only 8000 leads to preLogin; any other code is only logged, which leaves
                // preLoginSuccess false so both flows take their fallback path.
                if (code == 8000) {
                    preLogin()
                }
                KLog.d("OneKeyManager", "initJVerification onResult code = $code msg = $msg")
            }

        }
    }


    @JvmStatic
    fun onDestroy() {
        // Teardown order: close the loading dialog, close the SDK auth activity, then clear the
        // custom UI. Passing null drops the config whose views and click lambdas hold the
        // activity.
        dismissBindProgress()
        JVerificationInterface.dismissLoginAuthActivity()
        JVerificationInterface.setCustomUIWithConfig(null)
        KLog.d("OneKeyManager", "onDestroy")
    }

    private fun preLogin() {
        // The early return means a success is never overwritten; a failed attempt leaves the flag
        // false, so a later initSdk call tries again.
        if (preLoginSuccess) {
            KLog.d("OneKeyManager", "jVerificationInterfacePreLogin has already success,return")
            return
        }
        if (!isOneKeyEnable()) {
            return
        }
        JVerificationInterface.preLogin(
            RuntimeInfo.sAppContext,
            7000
        ) { code, message ->
            KLog.d("OneKeyManager", "preLogin # i = $code message = $message")
            preLoginSuccess = code == 7000
            // The event is posted on success and on failure, carrying the same boolean that was
            // just stored.
            EventBusInstance.post(PreLoginSucEvent(preLoginSuccess))
        }
    }

    @JvmStatic
    fun oneKeyLogin(context: FragmentActivity) {
        val verifyEnable = isOneKeyEnable()
        KLog.d("OneKeyManager", "oneKeyLogin verifyEnable = $verifyEnable, preLoginResult = $preLoginSuccess")
        // Both checks are required. If either fails, no SDK page opens and dismissAuthPage only
        // runs the onDestroy teardown.
        if (!preLoginSuccess || !verifyEnable) {
            KLog.d("OneKeyManager", "当前网络环境不支持认证")
            dismissAuthPage(context)
            return
        }

        Axis.getService(IHiido::class.java)?.sendEvent("20001", "0015")

        // The config has to be installed before loginAuth so that the auth page is built from it.
        JVerificationInterface.setCustomUIWithConfig(getPortraitConfigForLogin(context))
        startLoginAuth(context, object :
            ICallBack {
            override fun onSuccess(token: String) {
                // Teardown runs before the token is handed over, so the auth page and loading
                // dialog are already closed when loginWithToken starts.
                onDestroy()

                // This path expects the caller to be a LoginActivity.
                val loginActivity = context as LoginActivity?
                loginActivity?.loginWithToken(token)
            }

            override fun onFail(code: Int) {
                Axis.getService(IHiido::class.java)?.sendEvent("20001", "0016", "2", code.toString(), "", "")
                dismissAuthPage(context)
            }

        })
    }

    @JvmStatic
    fun oneKeyBindPhone(context: FragmentActivity, fromPage: Int) {
        val verifyEnable = isOneKeyEnable()
        KLog.d("OneKeyManager", "oneKeyBindPhone verifyEnable = $verifyEnable")
        // Same gate as oneKeyLogin, but on failure the user goes to the manual bind page instead.
        if (!preLoginSuccess || !verifyEnable) {
            KLog.d("OneKeyManager", "当前网络环境不支持认证")
            toBindPhonePage(context, fromPage)
            return
        }

        // Maps fromPage to the reported entry type; for example 1 gives 1, 3 or 4 gives 2, and 2
        // or any other value gives 3. getBindTitle groups 3 and 4 the same way.
        val enterType = when (fromPage) {
            1 -> 1
            3,
            4 -> 2
            else -> 3
        }
        Axis.getService(IHiido::class.java)?.sendEvent("21901", "0001", enterType.toString())

        JVerificationInterface.setCustomUIWithConfig(getDialogConfig(context, fromPage))
        startLoginAuth(context, object :
            ICallBack {
            // The SDK page stays open while bindMobile runs; only a server rescode of 0 closes it
            // through onDestroy.
            override fun onSuccess(token: String) {
                //绑定
                bindMobile(context, token, fromPage)
            }

            override fun onFail(code: Int) {
                Axis.getService(IHiido::class.java)?.sendEvent("21901", "0002", "2", code.toString(), "", "")
                // toBindPhonePage also calls onDestroy, so a failed one-tap attempt replaces the
                // SDK page with the manual bind page.
                toBindPhonePage(context, fromPage)
            }
        })
    }

    private fun startLoginAuth(activity: FragmentActivity, back: ICallBack) {
        JVerificationInterface.loginAuth(
            activity,
            false,
            { code, content, operator ->
                KLog.d("OneKeyManager", "code=$code ,operator=$operator")
                // Runs before the branch, so the loading dialog shown on event 8 closes for every
                // result code, 6002 included.
                dismissBindProgress()
                when (code) {
                    6000 -> {
                        // A 6000 result with a null token is reported as onFail(6000), so
                        // onSuccess never gets a null token.
                        if (content != null) {
                            back.onSuccess(content)
                        } else {
                            back.onFail(code)
                        }
                    }
                    6002 -> {
                        // Code 6002 calls neither callback, so no fallback page opens and no
                        // failure event is sent.
                        return@loginAuth
                    }
                    else -> {
                        back.onFail(code)
                    }
                }
            },
            object : AuthPageEventListener() {
                override fun onEvent(cmd: Int, msg: String) {
                    KLog.d("OneKeyManager", "[onEvent]. [$cmd]message=$msg")
                    when (cmd) {
                        6 -> {
                            //check the checkbox
                            PrivacyDialog.isAgreePrivacy = true
                            // Every check updates the shared flag, but only the first one goes
                            // past this line.
                            if (hasAgreed) {
                                return
                            }
                            hasAgreed = true
                            // The channel call, HiidoSDK.setUserAgreed and updateHdid run in this
                            // order. PrivacyAgreedEvent is posted only when the updateHdid
                            // completion callback runs.
                            AuthHelper.topAppChannel("YOUR_APP_ID")
                            //更新hiido hdid启动
                            HiidoSDK.instance().setUserAgreed(true)
                            // The !! throws if ResUtil has no context at this point.
                            Axis.getService(IHiido::class.java)?.updateHdid(ResUtil.getContext()!!) {
                                EventBusInstance.post(PrivacyAgreedEvent())
                            }
                        }

                        // Unchecking only clears the shared flag. hasAgreed stays true, so
                        // checking the box again does not repeat the setup above.
                        7 -> {
                            //uncheck the checkbox
                            PrivacyDialog.isAgreePrivacy = false

                        }

                        // Shown here and closed by dismissBindProgress in the loginAuth result
                        // callback.
                        8 -> {
                            showLoading()
                        }
                    }

                }
            })
    }

    private fun toBindPhonePage(activity: FragmentActivity, fromPage: Int) {
        // If IAccountService is not available, no page opens, but the teardown below still runs.
        Axis.getService(IAccountService::class.java)?.toBindPhonePage(activity, fromPage)
        onDestroy()
    }

    private fun dismissAuthPage(activity: FragmentActivity) {
        // Closes the SDK page and the loading dialog, leaving the caller on its current screen.
        onDestroy()
    }

    private fun switchToPhoneLogin(activity: FragmentActivity) {
        val loginActivity = activity as LoginActivity?
        loginActivity?.let {
            // The fragment is shown only while the activity is alive, but onDestroy runs either
            // way, so the SDK page always closes.
            if (!it.isFinishing && !it.isDestroyed) {
                it.showFragment("login_phone_fragment")
            }
        }
        onDestroy()
    }

    private fun switchToPasswordLogin(activity: FragmentActivity) {
        val loginActivity = activity as LoginActivity?
        loginActivity?.let {
            // Same guard as switchToPhoneLogin: the fragment opens only on a live activity, and
            // the teardown always runs.
            if (!it.isFinishing && !it.isDestroyed) {
                it.showFragment("login_password_fragment")
            }
        }
        onDestroy()
    }


    /**
     * 创建授权页面(login)
     */
    private fun getPortraitConfigForLogin(context: FragmentActivity): JVerifyUIConfig {
        val maxHeight = ScreenHelper.getScreenHeight()
        // maxHeight is in pixels for the custom views' margins; maxHeightDp is for the SDK
        // offsets, which the builder takes in dp.
        val maxHeightDp = ScreenHelper.pxToDp(maxHeight)
        KLog.d("OneKeyManager", "getPortraitConfigForLogin() maxHeight: $maxHeight, maxHeightDp: $maxHeightDp")

        val configBuilder = JVerifyUIConfig.Builder()

        // 切换手机号登录
        val otherPhoneLoginTv = TextView(context)
        otherPhoneLoginTv.text = context.resources.getString(R.string.login_other_phone_login)
        otherPhoneLoginTv.textSize = 13f
        otherPhoneLoginTv.setTextColor(Color.parseColor("#B2FFFFFF"))
        otherPhoneLoginTv.setPadding(context.dp2px(10f), 0, context.dp2px(10f), context.dp2px(10f))
        val paramsOtherPhoneLoginTv = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Places the link at 60% of the screen height in pixels; for example, a height of 2000 px
        // gives a top margin of 1200 px.
        paramsOtherPhoneLoginTv.topMargin = (maxHeight * 0.6).toInt()
        paramsOtherPhoneLoginTv.addRule(RelativeLayout.CENTER_HORIZONTAL)
        paramsOtherPhoneLoginTv.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        otherPhoneLoginTv.layoutParams = paramsOtherPhoneLoginTv

        val layoutLoginGroup = LinearLayout(context)
        layoutLoginGroup.orientation = LinearLayout.VERTICAL
        val paramsLoginGroup = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Anchors the group 96dp above the bottom edge of the auth page, below the SDK button.
        paramsLoginGroup.setMargins(0, 0, 0, AccountStateHelper.dpToPx(96))
        paramsLoginGroup.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        layoutLoginGroup.layoutParams = paramsLoginGroup

        // button
        val layoutLogin = LinearLayout(context)
        val paramsLayoutLogin = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramsLayoutLogin.gravity = Gravity.CENTER
        layoutLogin.layoutParams = paramsLayoutLogin

        //上次登录账号信息
        addLastLoginTipByType(context, configBuilder, layoutLoginGroup, maxHeight)

        val btnParam: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        btnParam.setMargins(AccountStateHelper.dpToPx(25), 0, AccountStateHelper.dpToPx(25), 0)
        val iconWechatLogin: ImageView = ImageView(context).apply {
            // Every icon only registers a click action here; each action checks its own
            // preconditions when tapped.
            ClickHelper.setClickAction(this) { loginWithWechat(context) }
            setImageResource(R.drawable.login_login_wechat_icon)
        }
        layoutLogin.addView(iconWechatLogin, btnParam)

        // The QQ icon appears only when defaultChecked is true. addLastLoginTipToLayout reads the
        // same flag to choose between its 100dp and 50dp margins.
        if (defaultChecked == true) {
            val iconQQLogin: ImageView = ImageView(context).apply {
                ClickHelper.setClickAction(this) { loginWithQQ(context) }
                setImageResource(R.drawable.login_login_qq_icon)
            }
            layoutLogin.addView(iconQQLogin, btnParam)
        }

        val iconPasswordLogin: ImageView = ImageView(context).apply {
            ClickHelper.setClickAction(this) { onPasswordLoginClicked(context) }
            setImageResource(R.drawable.login_login_password_icon)
        }
        layoutLogin.addView(iconPasswordLogin, btnParam)

        // The icon row is added after addLastLoginTipByType, so a tip placed into this vertical
        // group appears above the icons.
        layoutLoginGroup.addView(layoutLogin)

        // Offsets scale with screen height. For example, a maxHeightDp of 800 gives logo 89,
        // number field 258, slogan 328 and button 390. The privacy checkbox starts unchecked, so
        // the icon actions show only a toast until event 6 arrives.
        configBuilder.setAuthBGImgPath("login_gradient_main_bg")// 设置背景图片
            .setNavHidden(true)
            .setLogo()
            .setLogoOffsetY((maxHeightDp * 0.112).toInt())
            .setLogoHidden(false)
            .setNumberColor(Color.parseColor("#FFFFFF"))
            .setNumberTextBold(false)
            .setLogBtnText(context.resources.getString(R.string.login_one_key_btn))
            .setLogBtnTextSize(17)
            .setLogBtnTextBold(true)
            .setLogBtnTextColor(Color.parseColor("#FE683E"))
            .setLogBtnHeight(60)
            .setPrivacyWithBookTitleMark(true)
            .setLogBtnImgPath("login_bg_unite_login")
            .setAppPrivacyOne(context.resources.getString(R.string.user_agreement), Axis.getService(IUrlProviderService::class.java)?.getUserAgreement())
            .setAppPrivacyTwo(context.resources.getString(R.string.privacy_policy), Axis.getService(IUrlProviderService::class.java)?.getPrivacyPolicyUrl())
            .setAppPrivacyColor(Color.parseColor("#B2FFFFFF"), Color.parseColor("#FFFFFF"))
            .setUncheckedImgPath("login_ico_unsel")
            .setCheckedImgPath("login_ico_sel")
            .setSloganTextColor(Color.parseColor("#B2FFFFFF"))
            .setSloganTextSize(12)
            .setPrivacyTextSize(11)
            .setNumFieldOffsetY((maxHeightDp * 0.323).toInt())
            .setSloganOffsetY((maxHeightDp * 0.410).toInt())
            .setLogBtnOffsetY((maxHeightDp * 0.488).toInt())
            .setNumberSize(36)
            .setPrivacyState(false) // 设置隐私条款默认的checkbox状态:false 为不勾选，true为勾选
            .setNavTransparent(false)
            .setPrivacyCheckboxHidden(false)
            .setPrivacyCheckboxSize(12)
            .setPrivacyOffsetY(30)
            .setPrivacyTextCenterGravity(true)
            .setPrivacyText(ResUtil.getString(R.string.andr_and), "和", "以及", "")
            .enableHintToast(true, Toast.makeText(AppContextHolder.getTopContext(), context.resources.getString(R.string.one_key_login_privacy_tips), Toast.LENGTH_LONG))
            .addCustomView(otherPhoneLoginTv, false) { _, _ ->
                switchToPhoneLogin(context)
            }
            .addCustomView(layoutLoginGroup, false) { _, _ ->
                Log.i("OneKeyManager", "layoutLoginGroup() click")
            }

        // Each call creates new views bound to this activity; the config is installed by
        // setCustomUIWithConfig and cleared in onDestroy.
        return configBuilder.build()
    }

    /**
     * 设置上次登录的用户信息（有可能是微信、QQ、手机号）
     */
    private fun addLastLoginTipByType(activity: FragmentActivity, builder: JVerifyUIConfig.Builder, layoutLoginGroup: LinearLayout, maxHeight: Int) {
        // Without a stored type, no tip is added and the page shows only the icon row.
        if (!LastLoginStore.hasLastLoginType()) {
            return
        }
        val lastLoginType = LastLoginStore.getLastLoginType()
        // Types 7, 8 and 9 become positions 1, 2 and 3 inside the icon group; type 3 gets a tip
        // placed near the number field instead; any other type gets no tip.
        when (lastLoginType) {
            7 -> {
                addLastLoginTipToLayout(activity, builder, layoutLoginGroup, 1)
            }

            8 -> {
                addLastLoginTipToLayout(activity, builder, layoutLoginGroup, 2)
            }

            9 -> {
                addLastLoginTipToLayout(activity, builder, layoutLoginGroup, 3)
            }

            3 -> {
                addRelativeLastLoginTip(activity, builder, maxHeight)
            }
        }
    }

    private fun addLastLoginTipToLayout(activity: FragmentActivity, builder: JVerifyUIConfig.Builder, layoutLoginGroup: LinearLayout, position: Int) {
        val last = LastLoginTipView(activity)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        // Position 1 moves the centered tip left with a right margin, position 3 moves it right
        // with a left margin, and position 2 leaves it centered.
        when (position) {
            1 -> {
                lp.rightMargin = if (defaultChecked == true) AccountStateHelper.dpToPx(100) else AccountStateHelper.dpToPx(50)
            }

            3 -> {
                lp.leftMargin = if (defaultChecked == true) AccountStateHelper.dpToPx(100) else AccountStateHelper.dpToPx(50)
            }
        }
        last.layoutParams = lp
        // The cast requires LastLoginTipView.avatarView to be an ImageView.
        GlideUtils.loadImage(last.avatarView as ImageView, LastLoginStore.getLastLoginAvatarUrl())
        layoutLoginGroup.addView(last)
    }

    /**
     * 添加相对布局的上次登录的用户信息
     */
    private fun addRelativeLastLoginTip(activity: FragmentActivity, builder: JVerifyUIConfig.Builder, maxHeight: Int) {
        val last = LastLoginTipView(activity)
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Sets the top margin to 44.9% of the screen height; for example, 2000 px gives a top
        // margin of 898 px, just above the 60% used for the phone-login link.
        lp.topMargin = (maxHeight * 0.449).toInt()
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        last.layoutParams = lp
        GlideUtils.loadImage(last.avatarView as ImageView, LastLoginStore.getLastLoginAvatarUrl())
        // This tip is not part of layoutLoginGroup; it is registered with the builder as its own
        // view, with a click handler that does nothing.
        builder.addCustomView(last, false, { context, view -> })
    }

    private fun loginWithWechat(activity: FragmentActivity) {
        // Reads the flag set by checkbox events 6 and 7, so until the SDK checkbox is ticked the
        // icon only shows the hint toast.
        if (!PrivacyDialog.isAgreePrivacy) {
            Toast.makeText(
                AppContextHolder.getTopContext(),
                activity.resources.getString(R.string.one_key_login_privacy_tips), Toast.LENGTH_LONG
            ).show()
            return
        }
        // The install check comes after the privacy check, so a user who has not agreed sees the
        // privacy toast, not the install message.
        if (!AppInstallChecker.isInstalled("com.tencent.mm")) {
            ToastUtil.showToast(ResUtil.getString(R.string.wechat_not_installed))
            return
        }
        // The SDK page closes and LoginTypeState is updated before the third-party login starts.
        onDestroy()
        LoginTypeState.loginType = 7
        LoginTypeState.setDefaultType(5)

        val loginActivity = activity as LoginActivity?
        loginActivity?.loginThirdParty(ThirdPartyProduct.WECHAT)
    }

    private fun loginWithQQ(activity: FragmentActivity) {
        // Same privacy, install, teardown and login order as loginWithWechat, with loginType 8
        // instead of 7.
        if (!PrivacyDialog.isAgreePrivacy) {
            Toast.makeText(
                AppContextHolder.getTopContext(),
                activity.resources.getString(R.string.one_key_login_privacy_tips), Toast.LENGTH_LONG
            ).show()
            return
        }
        if (!AppInstallChecker.isInstalled("com.tencent.mobileqq")) {
            ToastUtil.showToast(ResUtil.getString(R.string.qq_not_installed))
            return
        }
        onDestroy()
        LoginTypeState.loginType = 8
        LoginTypeState.setDefaultType(5)

        val loginActivity = activity as LoginActivity?
        loginActivity?.loginThirdParty(ThirdPartyProduct.QQ)
    }

    private fun onPasswordLoginClicked(activity: FragmentActivity) {
        // Reached from the password icon in the login config; shows the password fragment and
        // tears down the SDK page.
        switchToPasswordLogin(activity)
    }

    /**
     * 创建授权页面(bind)
     */
    private fun getDialogConfig(activity: FragmentActivity, fromPage: Int): JVerifyUIConfig {
        // Unlike the login config, this dialog uses fixed dp offsets and sizes instead of
        // fractions of the screen height.
        val configBuilder = JVerifyUIConfig.Builder()
        val resources = activity.resources
        // 自定义文字
        val otherLoginTv = TextView(activity)
        otherLoginTv.text = resources.getString(R.string.login_other_login_method)
        otherLoginTv.setTextColor(resources.getColor(R.color.login_dialog_text_color))
        val paramsOtherLoginTv = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramsOtherLoginTv.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        paramsOtherLoginTv.setMargins(0, RuntimeInfo.sAppContext.dp2px(186f), 0, 0)
        otherLoginTv.layoutParams = paramsOtherLoginTv

        // 自定义closeBtn
        val closeIv = ImageView(activity)

        // A 17dp square close button with 1dp padding, anchored 11dp from the top and 15dp from
        // the right.
        val paramCloseIv = RelativeLayout.LayoutParams(RuntimeInfo.sAppContext.dp2px(17f), RuntimeInfo.sAppContext.dp2px(17f))
        val padding: Int = RuntimeInfo.sAppContext.dp2px(1f)
        paramCloseIv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        paramCloseIv.setMargins(0, RuntimeInfo.sAppContext.dp2px(11f), RuntimeInfo.sAppContext.dp2px(15f), 0)
        closeIv.setPadding(padding, padding, padding, padding)
        closeIv.layoutParams = paramCloseIv

        closeIv.setImageResource(R.drawable.login_dialog_close)

        //自定义标题
        val dialogTitleTv = TextView(activity)
        // The title text depends on fromPage, as chosen by getBindTitle.
        dialogTitleTv.text = getBindTitle(fromPage)
        dialogTitleTv.textSize = 17f
        dialogTitleTv.typeface = Typeface.DEFAULT_BOLD
        dialogTitleTv.gravity = Gravity.CENTER_HORIZONTAL
        dialogTitleTv.setTextColor(resources.getColor(R.color.login_dialog_phone_text_color))
        val paramsTitleTv = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramsTitleTv.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        paramsTitleTv.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        paramsTitleTv.setMargins(RuntimeInfo.sAppContext.dp2px(30f), RuntimeInfo.sAppContext.dp2px(40f), RuntimeInfo.sAppContext.dp2px(30f), 0)
        dialogTitleTv.layoutParams = paramsTitleTv

        // Here the checkbox is hidden and preset to checked, with empty privacy text, so binding
        // does not depend on PrivacyDialog.isAgreePrivacy. The "other method" link goes to the
        // manual bind page, and the close icon only tears down.
        configBuilder.setAuthBGImgPath("main_bg")// 设置自定义背景图片
            .setNavHidden(false)
            .setNavColor(resources.getColor(R.color.white))
            .setNavTextColor(resources.getColor(R.color.login_dialog_navigation_text_color))
            .setNavReturnImgPath("icon_back_new")
            .setNumberColor(resources.getColor(R.color.login_dialog_phone_text_color))
            .setLogBtnText(resources.getString(R.string.login_one_key_auth_btn))
            .setLogBtnTextColor(resources.getColor(R.color.white_50))
            .setLogBtnHeight(50)
            .setLogBtnWidth(240)
            .setLogBtnImgPath("umcsdk_login_btn_bg")
            .setSloganTextColor(resources.getColor(R.color.login_dialog_slogan_text_color))
            .setSloganTextSize(12)
            .setLogoHidden(true)
            .setNumFieldOffsetY(89)
            .setSloganOffsetY(124)
            .setLogBtnOffsetY(161)
            .setNumberSize(24)
            .setPrivacyState(true)
            .setPrivacyText("", "", "", "")
            .setPrivacyOffsetY(-100)
            .setNavTransparent(false)
            .setPrivacyCheckboxHidden(true)
            .enableHintToast(
                true, ToastCompat.makeText(
                    RuntimeInfo.sAppContext, resources.getString(R.string.one_key_login_privacy_tips)
                    , Toast.LENGTH_SHORT
                )
            )
            .addCustomView(otherLoginTv, false) { context, view ->
                toBindPhonePage(activity, fromPage)
            }
            .addCustomView(closeIv, true) { context, view ->
                onDestroy()
            }
            .addCustomView(dialogTitleTv, false, null)
            .setDialogTheme(300, 267, 0, 0, false)

        return configBuilder.build()
    }

    private fun getBindTitle(fromPage: Int): String {
        // Values 1 and 2 each have their own title, 3 and 4 share one, and every other value uses
        // the normal title.
        return when (fromPage) {
            1 -> RuntimeInfo.sAppContext.getString(R.string.one_key_bind_title_broad_cast)
            2 -> RuntimeInfo.sAppContext.getString(R.string.one_key_bind_title_send_msg)
            3,
            4 -> RuntimeInfo.sAppContext.getString(R.string.one_key_bind_title_mic_in)
            else -> RuntimeInfo.sAppContext.getString(R.string.one_key_bind_title_normal)
        }
    }

    private fun bindMobile(activity: FragmentActivity, token: String, fromPage: Int) {
        KLog.d("OneKeyManager", "bindMobile")

        //绑定手机号命令字
        val method: String = LoginUrlProvider.getOneKeyBindUrl()

        //appid
        val appId: String = getServiceAppId().toString()

        //用户uid
        val id: Long = AuthModel.getUid()

        //ticket
        val ticket = AuthHelper.getTicket()

        // appId, uid, ticket, osType, token, appToken and time are concatenated in this order as
        // the HMAC input and also sent as separate fields; the extra "android" argument is not
        // part of the signed string. time is in whole seconds, for example 12345678 ms becomes
        // 12345.
        val osType = "0"

        val appToken = "china-jiguang"

        //秒
        val time = System.currentTimeMillis() / 1000

        //秘钥
        val signKey = if (EnvManager.env == Env.PRODUCT) {
            "YOUR_PRODUCT_SIGN_KEY"
        } else {
            "YOUR_TEST_SIGN_KEY"
        }

        //签名
        val sign = SignUtil.encode(SignUtil.hmac(appId + id + ticket + osType + token + appToken + time, signKey))

        // The loading dialog opens before the request; the success branch and the error branch
        // both close it.
        showLoading()
        // The request runs on the io scheduler, and results come back on the main thread, where
        // the toast and dialog calls run.
        Axis.getService(IHttpService::class.java)?.let { service ->
            service.create(IBindPhoneHttpService::class.java)?.let { bindPhone ->
                bindPhone.bindPhone(method, appId, id, ticket, osType, token, appToken, time, "android", sign)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ bindPhoneResult ->
                        KLog.d("OneKeyManager", "bindMobile result=$bindPhoneResult")
                        dismissBindProgress()
                        // Only rescode 0 counts as a successful bind and closes the SDK page; 1
                        // and any other code show a toast and leave the page open.
                        when (bindPhoneResult.rescode) {
                            0 -> {
                                //绑定成功
                                ToastUtil.showToast(R.string.login_bind_phone_success_toast)
                                onDestroy()
                                Axis.getService(IHiido::class.java)?.sendEvent("21901", "0002", "1", "", "1", "")
                            }
                            1 -> {
                                ToastUtil.showToast(R.string.login_bind_phone_fail_toast)
                                Axis.getService(IHiido::class.java)?.sendEvent("21901", "0002", "1", "", "2", "1")
                            }
                            else -> {
                                ToastUtil.showToast(R.string.login_data_exception)
                                Axis.getService(IHiido::class.java)?.sendEvent("21901", "0002", "1", "", "2", bindPhoneResult.rescode.toString())
                            }
                        }
                        // Posted for every rescode; only 0 reports success, together with the
                        // fromPage the flow started from.
                        EventBusInstance.post(OneKeyBindEvent(bindPhoneResult.rescode == 0, fromPage))

                    }, { throwable ->
                        KLog.e("OneKeyManager", "bindMobile error", throwable)
                        dismissBindProgress()
                        if (throwable != null) {
                            KLog.d("OneKeyManager", "bindMobile error=${throwable.localizedMessage}")
                        }
                        ToastUtil.showToast(R.string.login_data_exception)
                        // Network or parsing errors post a failed OneKeyBindEvent and report -1 as
                        // the code in the IHiido event.
                        EventBusInstance.post(OneKeyBindEvent(false, fromPage))
                        Axis.getService(IHiido::class.java)?.sendEvent("21901", "0002", "1", "", "2", "-1")
                    })
            }
        }
    }

    private fun getServiceAppId(): Long {
        // TEST and DEV have their own app IDs; any other environment uses the product app ID.
        return when (EnvManager.env) {
            Env.TEST -> BuildConfig.service_appid_test
            Env.DEV -> BuildConfig.service_appid_dev
            else -> BuildConfig.service_appid_product
        }
    }
}
