/*
 * Opens the member-center web page in the web view service, passing the entry point's enum name
 * and whether the build runs outside the PRODUCT environment.
 */
package com.dorvarex.girgir.revenue.impl

import android.app.Activity
import com.dorvarex.girgir.commonresource.bean.ApiUrls
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.webview.api.IWebViewService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/** The membership (VIP) page is the member-center web page; [toVip] opens it, naming where it was opened from. */
class VipUIServiceImpl : IVipUIService {

    override fun init() {
        KLog.i(TAG, "init")
    }

    override fun toVip(activity: Activity?, from: IVipUIService.FromType) {
        // A null or finishing activity opens nothing.
        if (activity == null || activity.isFinishing) return
        KLog.i(TAG, "toVip from $from")
        // With no web view service registered, nothing opens.
        Axis.getService(IWebViewService::class.java)?.startBaseWebView(activity,
            ApiUrls.getMemberCenterUrl(from.name, EnvManager.env != Env.PRODUCT))
    }

    companion object {
        private const val TAG = "VipUIServiceImpl"
    }
}
