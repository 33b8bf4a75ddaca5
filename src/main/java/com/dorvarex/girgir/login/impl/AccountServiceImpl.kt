/*
 * Exposes the account actions behind the IAccountService interface, registered through the
 * ServiceRegister annotation. init starts the one-key SDK, and oneKeyBind hands binding to
 * OneKeyManager. The other entry points open a web page through LoginWebLauncherHolder after a
 * guard check. If the guard fails they show the network-error toast and return false, so a true
 * result only means a page launch was requested.
 */
package com.dorvarex.girgir.login.impl

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.util.LoginWebLauncherHolder
import com.dorvarex.girgir.login.util.OneKeyManager
import tv.athena.annotation.ServiceRegister
import tv.athena.thirdparty.impl.ThirdPartyUtils
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtils
import tv.athena.util.pref.Pref
import java.util.HashMap

@ServiceRegister(serviceInterface = IAccountService::class)
class AccountServiceImpl : IAccountService {

    override fun init() {
        OneKeyManager.initSdk()
    }

    /**
     * Returns true unconditionally, whatever the binding outcome; requestCode is simply passed
     * through to OneKeyManager.
     */
    override fun oneKeyBind(context: FragmentActivity, requestCode: Int): Boolean {
        OneKeyManager.oneKeyBindPhone(context, requestCode)
        return true
    }

    override fun toBindPhonePage(context: FragmentActivity, requestCode: Int): Boolean {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtil.show(R.string.str_network_not_capable_error_tip)
            return false
        }
        // The request code travels as a string extra, so 1001 is sent as "1001" under the key
        // "requestCode".
        val extras = HashMap<String, String>()
        extras["requestCode"] = requestCode.toString()
        LoginWebLauncherHolder.openBindPhonePage(context, extras)
        return true
    }

    /**
     * Opens the page only when three things hold: the network is up, AppContext.isEnabled is set,
     * and the preference switch is on. Only the network failure shows a toast; the other two
     * return false silently.
     */
    override fun toThirdPartUnBindPage(context: FragmentActivity, channel: String): Boolean {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtil.show(R.string.str_network_not_capable_error_tip)
            return false
        }

        if (AppContext.isEnabled) {
            // A null Pref instance and a missing key both count as off.
            val enable = Pref.instance()?.getBoolean("THIRD_PART_CANCEL_SWITCH", false) ?: false
            if(enable) {
                LoginWebLauncherHolder.openThirdPartUnBindPage(context, channel)
                return true
            }
        }
        return false


    }

    override fun clearAccount(context: FragmentActivity): Boolean {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtil.show(R.string.str_network_not_capable_error_tip)
            return false
        }
        LoginWebLauncherHolder.openClearAccountPage(context)
        return true
    }

    /**
     * Reads the application metadata value stored under this key, with an empty default.
     */
    override fun getWxAppId(): String {
        return ThirdPartyUtils.MetaData.getString(AppContext.getContext(), "com.tencent.mm.CONSUMER_KEY", "")
    }

    override fun toFindPasswordWebView(context: FragmentActivity): Boolean {
        // Both password pages gate on AccountStateHelper.isAvailable instead of NetworkUtils, yet
        // show the same network-error toast on failure.
        if (!AccountStateHelper.isAvailable()) {
            ToastUtil.show(R.string.str_network_not_capable_error_tip)
            return false
        }
        LoginWebLauncherHolder.openFindPasswordPage(context)
        return true
    }

    override fun toChangePasswordPage(context: FragmentActivity): Boolean {
        if (!AccountStateHelper.isAvailable()) {
            ToastUtil.show(R.string.str_network_not_capable_error_tip)
            return false
        }
        LoginWebLauncherHolder.openChangePasswordPage(context)
        return true
    }

}
