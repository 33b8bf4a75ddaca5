/*
 * Runs five setup steps in order as one asynchronous launch task: login, face identification,
 * video beauty, share and A/B testing. Only login and A/B test setup are gated on the privacy
 * agreement reported by IPrivacyService. The other three always attempt their service lookup. The
 * login app id is chosen from the current EnvManager environment.
 */
package com.dorvarex.girgir.launchtasks.tasks

import android.os.Trace
import com.dorvarex.girgir.BuildConfig
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.faceidentify.api.IFaceIdentifyService
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.launchtasks.AsyncLaunchTask
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.share.api.IShareService

class LoginLaunchTask : AsyncLaunchTask(TAG) {

    companion object {
        val TAG = "AsyncLaunchTaskFour"
        val TASK_NAME = TAG
    }

    @DebugLog
    override fun run() {
        initLogin()
        initFaceIdentify()
        initVideoBeauty()
        initShare()
        initAbTest()
    }

    @DebugLog
    private fun initLogin() {
        // Only an explicit false stops here. If IPrivacyService is not registered, the comparison
        // is null == false, which is false, so login still proceeds.
        if (Axis.getService(IPrivacyService::class.java)?.isAgreePrivacyAgreement() == false) {
            KLog.w(TAG, "initLogin not agree privacy")
            return
        } else {
            Axis.getService(ILoginService::class.java)?.init(getAppId())
            tv.athena.auth.api.UserAuthPart.login()
            PerfTrace.trace("initLogin end")
        }
    }

    /**
     * TEST and DEV each map to their own build-config id. Every other Env value falls back to the
     * product id.
     */
    fun getAppId(): Long = when (EnvManager.env) {
        Env.TEST -> BuildConfig.service_appid_test
        Env.DEV -> BuildConfig.service_appid_dev
        else -> BuildConfig.service_appid_product
    }

    @DebugLog
    private fun initAbTest() {
        // The same rule as initLogin applies here: a missing privacy service counts as agreement.
        if (Axis.getService(IPrivacyService::class.java)?.isAgreePrivacyAgreement() == false) {
            KLog.w(TAG, "initKinds not agree privacy")
            return
        } else {
            Axis.getService(IABTestService::class.java)?.init()
        }

    }

    @DebugLog
    private fun initFaceIdentify() {
        Trace.beginSection("initFaceIdentify")
        Axis.getService(IFaceIdentifyService::class.java)?.init()
        Trace.endSection()
    }

    @DebugLog
    private fun initVideoBeauty() {
        Trace.beginSection("initVideoBeautyDefaultSticker")
        Axis.getService(IVideoBeautyService::class.java)?.init()
        Trace.endSection()
    }

    @DebugLog
    private fun initShare() {
        Trace.beginSection("initShare")
        // Both the service lookup and config() may yield null. apply is reached only when a config
        // object comes back.
        Axis.getService(IShareService::class.java)?.config()?.apply()
        Trace.endSection()
    }
}
