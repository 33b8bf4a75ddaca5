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
import tv.athena.core.axis.u3c8f
import tv.athena.klog.api.u16d4
import tv.athena.share.api.IShareService

class LoginLaunchTask : AsyncLaunchTask(TAG) {

    companion object {
        val TAG = "AsyncLaunchTaskFour"
    }

    /**
     * Login runs first. Face identify, video beauty and share do not check the privacy agreement.
     */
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
        // Only an explicit false skips login. If the privacy service cannot be resolved, the check
        // yields null and login is still initialised.
        if (u3c8f.㲏.㲏(IPrivacyService::class.java)?.isAgreePrivacyAgreement() == false) {
            u16d4.㐕(TAG, "initLogin not agree privacy")
            return
        } else {
            u3c8f.㲏.㲏(ILoginService::class.java)?.init(getAppId())
            tv.athena.auth.api.u16d4.ᛔ()
            PerfTrace.trace("initLogin end")
        }
    }

    /**
     * TEST and DEV each have their own app id. Every other environment uses the product id.
     */
    fun getAppId(): Long = when (EnvManager.getEnv()) {
        Env.TEST -> BuildConfig.service_appid_test
        Env.DEV -> BuildConfig.service_appid_dev
        else -> BuildConfig.service_appid_product
    }

    @DebugLog
    private fun initAbTest() {
        // Same rule as initLogin: a null result from an unresolved privacy service does not skip
        // the AB test init.
        if (u3c8f.㲏.㲏(IPrivacyService::class.java)?.isAgreePrivacyAgreement() == false) {
            u16d4.㐕(TAG, "initKinds not agree privacy")
            return
        } else {
            u3c8f.㲏.㲏(IABTestService::class.java)?.init()
        }

    }

    @DebugLog
    private fun initFaceIdentify() {
        Trace.beginSection("initFaceIdentify")
        u3c8f.㲏.㲏(IFaceIdentifyService::class.java)?.init()
        Trace.endSection()
    }

    @DebugLog
    private fun initVideoBeauty() {
        Trace.beginSection("initVideoBeautyDefaultSticker")
        u3c8f.㲏.㲏(IVideoBeautyService::class.java)?.init()
        Trace.endSection()
    }

    @DebugLog
    private fun initShare() {
        Trace.beginSection("initShare")
        // apply runs only when both the share service and its config resolve.
        u3c8f.㲏.㲏(IShareService::class.java)?.config()?.apply()
        Trace.endSection()
    }
}
