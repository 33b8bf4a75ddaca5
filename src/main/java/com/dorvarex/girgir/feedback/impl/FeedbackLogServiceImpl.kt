package com.dorvarex.girgir.feedback.impl

import android.app.Activity
import android.app.Application
import com.dorvarex.girgir.feedback.ExtendFeedbackPack
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.webview.api.IWebViewService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * Keeps the failure packs reported since start and opens the feedback and customer service pages in the web view;
 * the feedback page gets the feedback type and the packs.
 */
object FeedbackLogServiceImpl : IFeedbackLogService {
    private const val TAG = "FeedbackLogService"
    private const val FEEDBACK_URL = "https://feedback.service.example/feedback"
    private const val KEFU_URL = "https://feedback.service.example/kefu"
    private var app: Application? = null
    private val packs = ArrayList<ExtendFeedbackPack>()

    override fun init(app: Application) {
        this.app = app
        KLog.i(TAG, "init")
    }

    override fun toFeedback(activity: Activity, type: Int) {
        val extend = synchronized(packs) { packs.joinToString(";") { "${it.type},${it.code},${it.reason}" } }
        Axis.getService(IWebViewService::class.java)?.open(activity, "$FEEDBACK_URL?type=$type&extend=${android.net.Uri.encode(extend)}")
    }

    override fun toKefu(activity: Activity) {
        Axis.getService(IWebViewService::class.java)?.open(activity, KEFU_URL)
    }

    override fun addExtendFeedbackPack(pack: ExtendFeedbackPack) {
        KLog.i(TAG, "addExtendFeedbackPack $pack")
        synchronized(packs) { packs.add(pack) }
    }
}
