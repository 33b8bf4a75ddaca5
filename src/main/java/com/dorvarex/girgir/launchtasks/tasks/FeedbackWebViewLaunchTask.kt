package com.dorvarex.girgir.launchtasks.tasks

import android.app.Application
import android.os.Trace
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.UserAgentHelper
import com.dorvarex.girgir.jsmodule.JsModuleFour
import com.dorvarex.girgir.jsmodule.JsModuleThree
import com.dorvarex.girgir.jsmodule.JsModuleTwo
import com.dorvarex.girgir.jsmodule.UiModule
import com.dorvarex.girgir.launchtasks.AsyncLaunchTask
import com.dorvarex.girgir.webview.api.IWebViewService
import com.yy.imagepicker.image.log.ILog
import com.yy.imagepicker.image.log.ILogCallback
import tv.athena.core.axis.u3c8f
import tv.athena.klog.api.u16d4
import tv.athena.util.u3bdb

/**
 * Runs four setup steps in a fixed order: feedback, web view, video chat, then image-picker
 * logging.
 */
class FeedbackWebViewLaunchTask : AsyncLaunchTask(TAG) {

    companion object {
        val TAG = "AsyncLaunchTaskThree"
    }

    override fun run() {
        initFeedback()
        initWebView()
        initVideoChat()
        initImageLog()
    }

    /**
     * Sends image-picker log output to u16d4, with a separate call for each level. A null tag or
     * message is passed on as an empty string.
     */
    private fun initImageLog() {
        ILog.init(object : ILogCallback {
            override fun onILogWithD(tag: String?, msg: String?) {
                u16d4.ә(tag ?: "", msg ?: "")
            }

            override fun onILogWithE(tag: String?, msg: String?) {
                u16d4.㔘(tag ?: "", msg ?: "")
            }

            override fun onILogWithI(tag: String?, msg: String?) {
                u16d4.ᛔ(tag ?: "", msg ?: "")
            }

            override fun onILogWithV(tag: String?, msg: String?) {
                u16d4.㲏(tag ?: "", msg ?: "")
            }

            override fun onILogWithW(tag: String?, msg: String?) {
                u16d4.㐕(tag ?: "", msg ?: "")
            }

        })
    }

    @DebugLog
    private fun initVideoChat() {
        u3c8f.㲏.㲏(IVideoChatService::class.java)?.init()
    }

    private fun initWebView() {
        Trace.beginSection("webviewConfig")

        // The JS modules are added only if the web view service resolves. The user agent below is
        // set either way.
        u3c8f.㲏.㲏(IWebViewService::class.java)?.apply {
            addJsApiModule(UiModule())
            addJsApiModule(JsModuleTwo())
            addJsApiModule(JsModuleThree())
            addJsApiModule(JsModuleFour())
        }

        // Throws if ResUtil has no context yet. The agent reads "honeylove/" followed by the
        // string from u3bdb. It is logged under "webview" before it is applied.
        val webViewUa = "honeylove/${u3bdb.㲏(ResUtil.getContext()!!).㲏()}"
        u16d4.ᛔ("webview", webViewUa)
        UserAgentHelper.setUserAgent(webViewUa)

        Trace.endSection()
    }

    private fun initFeedback() {
        Trace.beginSection("initFeedback")
        // The cast throws unless the context is an Application.
        u3c8f.㲏.㲏(IFeedbackLogService::class.java)?.init(
            ResUtil.getContext() as Application
        )
        Trace.endSection()
    }
}
