package com.dorvarex.girgir.certification.impl

import android.app.Activity
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.bean.ApiUrls
import com.dorvarex.girgir.webview.api.IWebViewService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/** Identity certification is an H5 page on the app's web host, opened in the app's web view. */
class CertificationServiceImpl : ICertificationService {

    override fun toCertificationPage(activity: Activity?) {
        if (activity == null || activity.isFinishing) return
        KLog.i("CertificationServiceImpl", "toCertificationPage")
        Axis.getService(IWebViewService::class.java)?.startBaseWebView(activity,
            String.format(CERTIFICATION_URL_FORMAT, ApiUrls.getWebViewHost()))
    }

    companion object {
        private const val CERTIFICATION_URL_FORMAT = "https://%s/v1/certification"
    }
}
