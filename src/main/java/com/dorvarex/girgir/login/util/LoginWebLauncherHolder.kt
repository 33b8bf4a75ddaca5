package com.dorvarex.girgir.login.util

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.UrlUtil
import com.dorvarex.girgir.webview.api.IWebViewService
import tv.athena.core.axis.Axis

/**
 * Opens the account web pages (bind phone, unbind, cancel account, passwords) in the app's web view.
 */
object LoginWebLauncherHolder {

    private fun open(activity: FragmentActivity, url: String) {
        Axis.getService(IWebViewService::class.java)?.open(activity, url)
    }

    fun openBindPhonePage(activity: FragmentActivity, extras: HashMap<String, String>) {
        var url = LoginUrlProvider.getBindPhoneUrl()
        extras.forEach { (k, v) -> url = UrlUtil.appendParam(url, k, v) ?: url }
        open(activity, url)
    }

    fun openThirdPartUnBindPage(activity: FragmentActivity, channel: String) {
        open(activity, UrlUtil.appendParam(LoginUrlProvider.getThirdPartUnBindUrl(), "channel", channel) ?: return)
    }

    fun openClearAccountPage(activity: FragmentActivity) = open(activity, LoginUrlProvider.getClearAccountUrl())

    fun openFindPasswordPage(activity: FragmentActivity) = open(activity, LoginUrlProvider.getFindPasswordUrl())

    fun openChangePasswordPage(activity: FragmentActivity) = open(activity, LoginUrlProvider.getChangePasswordUrl())
}
