/*
 * Login service entry. init configures the auth SDK with the app id, device locale and hdid,
 * subscribes this service to Sly once and announces LoginModuleInitializedEvent. onKickOut turns a
 * server code into a kick-out type, flags kickOutLiveData and reopens the login page.
 * Page-existence and privacy flags live in the companion, so every instance shares them, while
 * uid, token and login state are read from the auth helpers on each call.
 */
package com.dorvarex.girgir.login.impl

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.been.LoginModuleInitializedEvent
import com.dorvarex.girgir.login.util.CountryHelper
import com.dorvarex.girgir.login.util.LoginTypeState
import com.girgir.proto.nano.GirgirUser
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy
import java.util.Locale
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.AuthTokenHelper
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.impl.AuthConfigImpl
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.AppContext

/**
 * Login module entry: sets up the auth SDK, opens the login page and handles kick-outs.
 */
@ServiceRegister(serviceInterface = ILoginService::class)
class LoginServiceImpl : ILoginService {

    companion object {
        private const val TAG = "LoginServiceImpl"

        /** Server kick-out codes: the account was cancelled or banned; others are a login elsewhere. */
        const val KICK_OUT_ACCOUNT_CANCEL = 2
        const val KICK_OUT_PROHIBITION = 3

        /**
         * True while a kick-out awaits handling: onKickOut sets it and consumeKickOutEvent clears
         * it. Both assign value, which LiveData only allows on the main thread.
         */
        private val kickOutLiveData = MutableLiveData<Boolean>()
        private var runOnceAfterPrivacy = false
        private var loginActExist = false
        private var confirmActExist = false
        private var initialized = false
    }

    override fun init(appId: Long) {
        val context = AppContext.getContext()
        // Reapplied on every init call, so the latest appId and the current locale win.
        AuthConfigImpl.setAppId(appId.toString())
            .setLanguage(Locale.getDefault().toLanguageTag())
            .setHdid(DeviceProxy.getHdid(context))
            .apply()
        // Guards Sly.subscribe, so a second init reconfigures the SDK without subscribing twice;
        // the initialized event is still posted each time.
        if (!initialized) {
            initialized = true
            Sly.subscribe(this)
        }
        KLog.i(TAG, "init appId=$appId")
        Sly.postMessage(LoginModuleInitializedEvent())
    }

    @MessageBinding
    fun onKickOut(event: KickOutEvent) {
        KLog.w(TAG, "kicked out uid=${event.uid} code=${event.code}")
        kickOutLiveData.value = true
        // Codes 2 and 3 map to cancel and ban; any other code, including unknown ones, is treated
        // as a login on another device.
        val type = when (event.code) {
            KICK_OUT_ACCOUNT_CANCEL -> ILoginService.KickOutType.AccountCancel
            KICK_OUT_PROHIBITION -> ILoginService.KickOutType.Prohibition
            else -> ILoginService.KickOutType.MultiLogin
        }
        // Opens the login page with no origin context, hideBackPress set and the privacy dialog
        // off.
        toLoginActivity2(null, true, type, false)
    }

    override fun instagramAuth(activity: Activity) {
        KLog.w(TAG, "instagramAuth: no Instagram sign-in in this build")
    }

    /**
     * WeChat and QQ have fixed codes 7 and 8; any other product, or null, falls back to the type
     * last stored in LoginTypeState.
     */
    override fun getLoginType(partyProduct: ThirdPartyProduct?): Int = when (partyProduct) {
        ThirdPartyProduct.WECHAT -> 7
        ThirdPartyProduct.QQ -> 8
        else -> LoginTypeState.loginType
    }

    /** No separate confirm-info page exists in this app, so new users go on to the main screen. */
    override fun toConfirmInfoActivity(act: Activity, userInfo: GirgirUser.UserInfo, phone: String, loginType: Int) {
        Axis.getService(IHomeService::class.java)?.toHome(act)
    }

    override fun getOTP(): String = AuthTokenHelper.getToken("")

    override fun getUDBid(): String = AuthHelper.getUid().toString()

    override fun isLogin(): Boolean = AuthHelper.isLogin()

    override fun toLoginActivity2(from: Context?, hideBackPress: Boolean, kickOutType: ILoginService.KickOutType, isShowPrivacy: Boolean) {
        LoginActivity.startWithKickOutType(from, hideBackPress, kickOutType, isShowPrivacy)
    }

    override fun setRunOnceAfterPrivacy(b: Boolean) {
        runOnceAfterPrivacy = b
    }

    override fun isRunOnceAfterPrivacy(): Boolean = runOnceAfterPrivacy

    override fun setLoginActExistStatus(exist: Boolean) {
        loginActExist = exist
    }

    override fun setConfirmActivityExistStatus(exist: Boolean) {
        confirmActExist = exist
    }

    override fun isConfirmActivityExist(): Boolean = confirmActExist

    override fun getUid(): Long = AuthHelper.getUid()

    override fun showKickOutDialog(act: Activity, title: String, msg: String, bt: String) {
        val builder = CommonDialog.Builder().title(title).content(msg).onlyConfirm(true).cancelable(false)
            .canceledOnTouchOutside(false)
        // An empty button text keeps the dialog's default confirm label.
        if (bt.isNotEmpty()) builder.confirmText(bt)
        // The cast is a safe one, so when act is not a FragmentActivity, show receives null.
        builder.build().show(act as? FragmentActivity)
    }

    override fun observeKickOutLiveData(owner: LifecycleOwner, observer: Observer<Boolean>) {
        // Observers follow owner's lifecycle, and a new observer receives the current value, so a
        // true that was never consumed is delivered again.
        kickOutLiveData.observe(owner, observer)
    }

    override fun consumeKickOutEvent() {
        kickOutLiveData.value = false
    }

    override fun isLoginActExist(): Boolean = loginActExist

    override fun getCountryNameByRegionCode(code: String, callback: (String) -> Unit) {
        // The region code first becomes a country code through CountryHelper; when that gives
        // nothing, an empty code is passed on and the name comes back empty.
        getCountryNameByCountryCode(CountryHelper.getCountryCode(code) ?: "", callback)
    }

    override fun getCountryNameByCountryCode(code: String, callback: (String) -> Unit) {
        // Locale gives the name in the device's display language; for example, "US" gives "United
        // States" on an English device.
        callback(if (code.isEmpty()) "" else Locale("", code).displayCountry)
    }
}
