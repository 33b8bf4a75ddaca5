/*
 * Runs four setup steps in order as one asynchronous launch task: feedback logging, the web view
 * bridge, video chat and image-picker logging. Each step finds its service through Axis and skips
 * the call when no implementation is registered. The web view step registers four JS API modules
 * and sets a user agent built from the app version. The feedback and web view steps both read the
 * shared ResUtil context, so that context must exist before this task runs.
 */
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
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.AppInfo

/**
 * TAG goes to the AsyncLaunchTask constructor, and TASK_NAME is the same string, so the task name
 * and log tag match.
 */
class FeedbackWebViewLaunchTask : AsyncLaunchTask(TAG) {

    companion object {
        val TAG = "AsyncLaunchTaskThree"
        val TASK_NAME = TAG
    }

    /**
     * The steps run one after another in this method, so each Trace begin/end pair opens and
     * closes on the same thread.
     */
    override fun run() {
        initFeedback()
        initWebView()
        initVideoChat()
        initImageLog()
    }

    /**
     * Sends image-picker log output to KLog, with a separate call for each level. A null tag or
     * message is passed on as an empty string.
     */
    private fun initImageLog() {
        ILog.init(object : ILogCallback {
            override fun onILogWithD(tag: String?, msg: String?) {
                KLog.d(tag ?: "", msg ?: "")
            }

            override fun onILogWithE(tag: String?, msg: String?) {
                KLog.e(tag ?: "", msg ?: "")
            }

            override fun onILogWithI(tag: String?, msg: String?) {
                KLog.i(tag ?: "", msg ?: "")
            }

            override fun onILogWithV(tag: String?, msg: String?) {
                KLog.verbose(tag ?: "", msg ?: "")
            }

            override fun onILogWithW(tag: String?, msg: String?) {
                KLog.w(tag ?: "", msg ?: "")
            }

        })
    }

    @DebugLog
    private fun initVideoChat() {
        Axis.getService(IVideoChatService::class.java)?.init()
    }

    private fun initWebView() {
        Trace.beginSection("webviewConfig")

        // The apply block runs only when the service is found. With no service, no JS modules are
        // registered, but the user agent below is still set.
        Axis.getService(IWebViewService::class.java)?.apply {
            addJsApiModule(UiModule())
            addJsApiModule(JsModuleTwo())
            addJsApiModule(JsModuleThree())
            addJsApiModule(JsModuleFour())
        }

        // Throws if ResUtil has no context yet. The agent reads "honeylove/" followed by the
        // app's versionName. It is logged under "webview" before it is applied.
        val webViewUa = "honeylove/${AppInfo.getInstance(ResUtil.getContext()!!).versionName}"
        KLog.i("webview", webViewUa)
        UserAgentHelper.setUserAgent(webViewUa)

        Trace.endSection()
    }

    private fun initFeedback() {
        Trace.beginSection("initFeedback")
        // The cast throws if ResUtil returns null or a context that is not an Application, even
        // though the service lookup itself is null-safe.
        Axis.getService(IFeedbackLogService::class.java)?.init(
            ResUtil.getContext() as Application
        )
        Trace.endSection()
    }
}
