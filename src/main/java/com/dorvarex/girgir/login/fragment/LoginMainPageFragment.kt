/*
 * Drives the main login screen: it wires the phone, wechat, qq and password entries, the agreement
 * checkbox and the linked agreement text, and places a last-login tip over the entry matching the
 * stored login type. Each entry first checks the shared PrivacyDialog.isAgreePrivacy flag, and
 * when it is false asks LoginActivity.requirePrivacy, whose callback ticks the box and continues.
 * If privacy is already agreed when the view is created, one-key login starts at once; otherwise
 * the first tick of the checkbox runs the consent setup. Events arrive through the @MessageBinding
 * methods between Sly subscribe and unSubscribe.
 */
package com.dorvarex.girgir.login.fragment

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.os.Trace
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.messages.NetworkConnectEvent
import com.dorvarex.girgir.framework.util.ActivityUtil
import com.dorvarex.girgir.framework.util.AppInstallChecker
import com.dorvarex.girgir.framework.util.PermissionState
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.enableLinks
import com.dorvarex.girgir.framework.util.toBoolean
import com.dorvarex.girgir.framework.util.toPx
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.widget.bindClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.activity.PrivacySelectEvent
import com.dorvarex.girgir.login.been.PreLoginSucEvent
import com.dorvarex.girgir.login.been.PrivacyAgreedEvent
import com.dorvarex.girgir.login.defaultChecked
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.login.event.EulaActionEvent
import com.dorvarex.girgir.login.util.EulaUtil
import com.dorvarex.girgir.login.util.LastLoginStore
import com.dorvarex.girgir.login.util.LoginTypeState
import com.dorvarex.girgir.login.util.OneKeyManager
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.login.widget.LastLoginTipView
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxenternet.honeylove.R
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.simpleui.util.SpannableUtil

import tv.athena.annotation.MessageBinding
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.NetworkUtils

class LoginMainPageFragment : Fragment() {

    /**
     * Obtained from the activity's ViewModelProvider, so it is the instance shared with other
     * fragments of the same activity; set in onViewCreated and nulled in onDestroyView, so every
     * use goes through ?. and does nothing once the view is gone.
     */
    private var viewModel: LoginViewModel? = null

    /**
     * True only when the view was created before privacy was agreed; the checkbox listener reads
     * it so the consent setup runs on the first tick that selects the box.
     */
    private var awaitingPrivacy: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        KLog.i("LoginMainPageFragment", "onCreateView()")
        // Paired with Sly.unSubscribe in onDestroyView, so the @MessageBinding handlers only run
        // while a view exists.
        tv.athena.core.sly.Sly.subscribe(this)
        return inflater.inflate(2131427893, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Trace.beginSection("LoginMainPageFragment onViewCreated")
        super.onViewCreated(view, savedInstanceState)

        // Must come before initView and the network check, since both go through viewModel.
        viewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        initView()

        // Raises tip type 6 when offline at creation; networkConnect later dismisses that same
        // type once the connection returns.
        if (!NetworkUtils.isNetworkAvailable(requireActivity())) {
            viewModel?.showTip(6)
        }
        LoginTypeState.defaultType = 1

        // With privacy agreed, an IHiido event is sent and one-key login starts right away;
        // otherwise nothing starts until the checkbox is ticked or a PrivacySelectEvent arrives.
        if (PrivacyDialog.isAgreePrivacy) {
            tv.athena.core.axis.Axis.getService(IHiido::class.java)?.sendEvent("20001", "0001", "")
            startOneKeyLogin()
        } else {
            awaitingPrivacy = true
        }

        Trace.endSection()
    }

    /**
     * 开启一键登录
     */
    private fun startOneKeyLogin(){
        OneKeyManager.oneKeyLogin(requireActivity())
    }

    private fun initView() {
        // When defaultChecked is null the qq button keeps the visibility set by the layout.
        defaultChecked?.let {
            view?.findViewById<ImageView>(R.id.img_qq)?.visibility = if (it) View.VISIBLE else View.GONE
        }

        view?.findViewById<FrameLayout>(R.id.tv_phone)?.run {
            // The requirePrivacy callback only sets the box's selected state, which does not run
            // the checkbox click listener below, so the consent setup there is not triggered by
            // this path.
            setOnClickListener {
                if (!PrivacyDialog.isAgreePrivacy) {
                    (requireActivity() as? LoginActivity)?.requirePrivacy {
                        view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected = true
                        navigateToPhoneLogin()
                    }
                } else {
                    navigateToPhoneLogin()
                }
            }
        }

        view?.findViewById<ImageView>(R.id.img_wechat)?.run {
            bindClick(this) {
                // The install check runs before the privacy check, so with the package missing a
                // toast is shown and no privacy prompt appears.
                if(!AppInstallChecker.isInstalled("com.tencent.mm")) {
                    ToastUtil.show(ResUtil.getString(2131690470))
                    return@bindClick
                }
                if (!PrivacyDialog.isAgreePrivacy) {
                    (requireActivity() as? LoginActivity)?.requirePrivacy {
                        view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected = true
                        loginByWechat()
                    }
                } else {
                    loginByWechat()
                }
            }
        }

        view?.findViewById<ImageView>(R.id.img_qq)?.run {
            bindClick(this) {
                // Same order as the wechat entry: install check and toast first, then the privacy
                // gate, then loginByQq.
                if(!AppInstallChecker.isInstalled("com.tencent.mobileqq")) {
                    ToastUtil.show(ResUtil.getString(2131690469))
                    return@bindClick
                }
                if (!PrivacyDialog.isAgreePrivacy) {
                    (requireActivity() as? LoginActivity)?.requirePrivacy {
                        view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected = true
                        loginByQq()
                    }
                } else {
                    loginByQq()
                }
            }
        }

        view?.findViewById<ImageView>(R.id.img_password)?.run {
            bindClick(this) {
                // The password entry only switches to the password fragment; unlike the other
                // entries it sets no LoginTypeState values here.
                if (!PrivacyDialog.isAgreePrivacy) {
                    (requireActivity() as? LoginActivity)?.requirePrivacy {
                        view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected = true
                        (requireActivity() as? LoginActivity)?.showFragment("login_password_fragment")
                    }
                } else {
                    (requireActivity() as? LoginActivity)?.showFragment("login_password_fragment")
                }
            }
        }

        // Starts unticked; onResume then resets it to the shared flag, so a previously agreed
        // state is shown again.
        view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected = false
        view?.findViewById<ImageView>(R.id.cb_eula)?.setOnClickListener {
            view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected = !view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected.toBoolean()
            // Writes the box state straight into the shared flag, so unticking also withdraws
            // agreement for every entry gated on it.
            PrivacyDialog.isAgreePrivacy = view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected.toBoolean()
            // The setup below needs both a ticked box and awaitingPrivacy; clearing the flag first
            // means later ticks on this view skip it.
            if(view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected.toBoolean() && awaitingPrivacy){
                awaitingPrivacy = false
                tv.athena.auth.api.AuthModel.setPlatform("YOUR_AUTH_APP_ID")
                HiidoSDK.instance().setUserAgreed(true);
                // The PrivacyAgreedEvent is posted only from the updateHdid callback, after the
                // hdid update reports back.
                tv.athena.core.axis.Axis.getService(IHiido::class.java)?.updateHdid(ResUtil.context!!) {
                    awaitingPrivacy = false
                    tv.athena.core.sly.Sly.postMessage(PrivacyAgreedEvent())
                }
                // Both permission callbacks and the catch branch call appRun, runAfterPrivacy and
                // sendChannelReportInfo, so those steps happen whatever the permission outcome;
                // the try also covers a ClassCastException when the activity is not a
                // BaseActivity.
                try {
                    // 请求读取手机状态权限
                    (activity as BaseActivity).withPermission(object: BaseActivity.PermissionCallback{
                        override fun hasPermission() {
                            KLog.i("PrivacyDialog", "requestEachCombined granted true")
                            // 开启HiidoSDK统计服务
                            HiidoSDK.instance().appRun()
                            // Only the granted path records phoneStateGranted; the denied and
                            // error paths leave it unchanged.
                            PermissionState.phoneStateGranted = true
                            runAfterPrivacy()
                            tv.athena.core.axis.Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                        }

                        override fun noPermission() {
                            KLog.i("PrivacyDialog", "requestEachCombined granted false")
                            // 开启HiidoSDK统计服务
                            HiidoSDK.instance().appRun()
                            runAfterPrivacy()
                            tv.athena.core.axis.Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                        }
                    }, Manifest.permission.READ_PHONE_STATE)
                } catch (e: Exception) {
                    KLog.i("LoginMainPageFragment", "requestEachCombined error:${e.stackTraceToString()}")
                    // 开启HiidoSDK统计服务
                    HiidoSDK.instance().appRun()
                    runAfterPrivacy()
                    tv.athena.core.axis.Axis.getService(IUserService::class.java)?.sendChannelReportInfo()
                }
            }
        }

        // Transparent highlight stops the TextView painting a coloured block behind a clickable
        // span when it is tapped.
        view?.findViewById<TextView>(R.id.tv_privacy_policy)?.highlightColor = Color.TRANSPARENT

        // Builds plain text, a clickable agreement span, a joining word and a clickable privacy
        // span; each span opens its URL from IUrlProviderService in the web view service.
        view?.findViewById<TextView>(R.id.tv_privacy_policy)?.text = SpannableUtil.newInstance()
            .append(getString(2131690872))
            .append(getString(2131690870), object:ClickableSpan() {
                override fun onClick(p0: View) {
                    tv.athena.core.axis.Axis.getService(IWebViewService::class.java)?.openWebView(
                        requireActivity(),
                        tv.athena.core.axis.Axis.getService(IUrlProviderService::class.java)?.getUserAgreement()
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Overrides the span's draw state so the link text takes this colour resource
                    // rather than the default link colour.
                    ds.color = ContextCompat.getColor(requireContext(), 2131034781)
                }
            })
            .append("和")
            .append(getString(2131690871), object:ClickableSpan() {
                override fun onClick(p0: View) {
                    tv.athena.core.axis.Axis.getService(IWebViewService::class.java)?.openWebView(
                        requireActivity(),
                        tv.athena.core.axis.Axis.getService(IUrlProviderService::class.java)?.getPrivacyPolicyUrl()!!
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(requireContext(), 2131034781)
                }
            })
            .build()
        view?.findViewById<TextView>(R.id.tv_privacy_policy).enableLinks()

        // Posting with a 20 ms delay defers the tip until the buttons have been laid out, because
        // inflateLastLoginTip positions the tip from the target's x and width.
        view?.postDelayed({
            inflateLastLoginTip()?.let {
                it.avatarView?.let { avatarView ->
                    GlideUtils.loadImage(avatarView, LastLoginStore.lastLoginAvatarUrl)
                }
            }
        }, 20)
    }

    /**
     * Passes the end of the consent steps to the shared view model, which every permission outcome
     * and the error path reach.
     */
    private fun runAfterPrivacy() {
        KLog.i("LoginMainPageFragment", "runAfterPrivacy")
        viewModel?.onPrivacyAgreed()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the shared flag on every resume so the box matches agreement changes made while
        // this fragment was paused.
        view?.findViewById<ImageView>(R.id.cb_eula)?.setSelected(PrivacyDialog.isAgreePrivacy)
        (context as? LoginActivity).let { ActivityUtil.initActivity(context as LoginActivity) }
    }

    /**
     * Returns the added tip, or null when no last login type is stored, the type is not 3, 7, 8 or
     * 9, or the target view is missing; the caller only loads the avatar for a non-null tip.
     */
    private fun inflateLastLoginTip(): LastLoginTipView? {
        if(LastLoginStore.hasLastLoginType()){
            var targetView : View? = null
            when(LastLoginStore.lastLoginType) {
                3 -> // phone
                    targetView = view?.findViewById<FrameLayout>(R.id.tv_phone)
                7 -> // wechat
                    targetView = view?.findViewById<ImageView>(R.id.img_wechat)
                8 -> // qq
                    targetView = view?.findViewById<ImageView>(R.id.img_qq)
                9 -> // pwd
                    targetView = view?.findViewById<ImageView>(R.id.img_password)
                else -> return null
            }
            targetView?.let {
                val tipView = LastLoginTipView(requireContext())
                val targetViewWid = 90.toPx()
                KLog.i("LoginMainPageFragment", "inflateLastLoginTipView() targetView x ${it.x} w ${it.width}")
                // Centres the tip over the target: with x 300, width 120 and 90.toPx() returning
                // 270, x = 300 + 60 - 135 = 225.
                tipView.x = it.x + it.width / 2 - targetViewWid / 2
                // Types 7 to 9 use the second holder; type 3 is the only other type reaching here,
                // so the phone tip goes into the first holder.
                if(LastLoginStore.lastLoginType in 7..9) {
                    view?.findViewById<FrameLayout>(R.id.last_login_tip_holder2)?.addView(tipView)
                } else {
                    view?.findViewById<FrameLayout>(R.id.last_login_tip_holder1)?.addView(tipView)
                }
                return tipView
            }
        }
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference here makes the event handlers' viewModel calls no-ops if a
        // message lands after the view is destroyed.
        viewModel = null
        tv.athena.core.sly.Sly.unSubscribe(this)
        KLog.i("LoginMainPageFragment", "onDestroyView()")
    }

    @MessageBinding
    fun channelEvent(event: EulaActionEvent) {
        // The box is refreshed from EulaUtil for every action; only the phone and wechat actions
        // then log in, and this wechat path skips the install and privacy checks of the button.
        view?.findViewById<ImageView>(R.id.cb_eula)?.let{
            it.isSelected = EulaUtil.isEulaSelected()
        }
        when {
            TextUtils.equals(event.getAction(), "eula_action_phone") -> {
                navigateToPhoneLogin()
            }
            TextUtils.equals(event.getAction(), "eula_action_wechat") -> {
                loginByWechat()
            }
            else -> {
            }
        }
    }

    @MessageBinding
    fun onUpdatePrivicySelectEvent(event: PrivacySelectEvent) {
        // requireActivity in startOneKeyLogin throws when the fragment is detached, so the handler
        // returns early in that case.
        if(!isAdded){return}
        view?.findViewById<ImageView>(R.id.cb_eula)?.isSelected = true
        startOneKeyLogin()
    }

    private fun navigateToPhoneLogin() {
        (requireActivity() as? LoginActivity)?.showFragment("login_phone_fragment")
        // The login type codes 3, 7 and 8 set by these methods match those inflateLastLoginTip
        // maps to the phone, wechat and qq buttons.
        LoginTypeState.loginType = 3
        LoginTypeState.defaultType = 1
    }

    private fun loginByWechat() {
        LoginTypeState.loginType = 7
        LoginTypeState.defaultType = 1
        viewModel?.login(requireActivity() as AeFragmentActivity, ThirdPartyProduct.WECHAT)
    }

    private fun loginByQq() {
        LoginTypeState.loginType = 8
        LoginTypeState.defaultType = 1
        viewModel?.login(requireActivity() as AeFragmentActivity, ThirdPartyProduct.QQ)
    }

    @MessageBinding
    fun networkConnect(event: NetworkConnectEvent) {
        KLog.i("LoginMainPageFragment", "networkConnect() state is: ${event.isConnected}")
        try {
            if (event.isConnected) {
                // Dismisses only the type-6 tip this fragment raises, so a different snackbar
                // stays shown when the network comes back.
                if (viewModel?.getSnackbarInfo()?.type == 6) {
                    viewModel?.dismissSnackbar()
                }
            } else {
                viewModel?.showTip(6)
            }
        } catch (e: Exception) {
            KLog.e("LoginMainPageFragment", "networkConnect() error is: ${e.message}")
        }
    }

    @MessageBinding
    fun preLoginSucEvent(event: PreLoginSucEvent) {
        KLog.i("LoginMainPageFragment", "preLoginSucEvent() success: ${event.success}")
        if (!event.success) return
        // Retries one-key login only after a successful pre-login, when OneKeyManager reports it
        // enabled and the fragment is still attached.
        if (OneKeyManager.isOneKeyEnable() && isAdded) {
           OneKeyManager.oneKeyLogin(requireActivity())
        }
    }

    companion object

}
