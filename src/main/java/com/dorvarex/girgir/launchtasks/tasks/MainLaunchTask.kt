/*
 * Sets up crash reporting, the media service, the live SDK helper and the task center, in that
 * order, as the main asynchronous launch task with a fixed priority. Crash setup puts the
 * language, build and SDK version strings and the device ABI into one map. It logs that map,
 * attaches it as extra crash info and sets the crash user id from the Hiido device id. Every
 * service is fetched through Axis and skipped when absent.
 */
package com.dorvarex.girgir.launchtasks.tasks

import android.os.Trace
import com.dorvarex.girgir.blinddate.ILiveSdkHelper
import com.dorvarex.girgir.framework.util.CpuUtil as AbiHelper
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.launchtasks.AsyncLaunchTask
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.yy.sdk.crashreport.CrashReport
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashService
import tv.athena.klog.api.KLog
import com.dorvarex.girgir.framework.util.LocaleUtil

class MainLaunchTask : AsyncLaunchTask(TAG) {
    /**
     * Crash setup runs before the other three, so the version info and user id are attached before
     * media, live SDK and task center setup begin.
     */
    override fun run() {
        initCrashService()
        initMediaService()
        initLiveSdk()
        initTaskCenter()
    }

    private fun initLiveSdk() {
        Trace.beginSection("initLiveSDK")
        Axis.getService(ILiveSdkHelper::class.java)
        Trace.endSection()
        PerfTrace.trace("initLiveSDK end")
    }

    private fun initMediaService() {
        Trace.beginSection("initMediaSerivce")
        Axis.getService(IMediaService::class.java)?.init()
        Trace.endSection()
        PerfTrace.trace("initMediaSerivce end")
    }

    private fun initCrashService() {
        Trace.beginSection("initCrashService")
        // The value type is String?, so the locale and ABI results can be stored even if they are
        // null.
        val versionConfig = HashMap<String, String?>().apply {
            put("lang", LocaleUtil.getLanguage())
            put("build", "20220218-304-rbad9a3c0760d4400420cabc16ee6502fd7de187f")
            put("branch", "1.5.2")
            put("architecture_version", "2.3.10-examplecorp")
            put("push_sdk_version", "4.0.66-env-examplecorp")
            put("yyservicesdk_version", "3.7.0")
            put("c4_version", "1.0.11")
            put("signal_sdk_version", "1.0.30")
            put("cimsdk_version", "2.2.6")
            put("athliveroomsdkversion", "2.2.1061.55")
            put("architecture_revenue_version", "3.8.0.18")
            put("architecture_auth_home_version", "2.12.1.9-cn")
            put("apk_abi", AbiHelper.getAbi())

        }
        //版本号信息
        KLog.i(TAG, "version config:$versionConfig")
        // config() is fetched again at each step. Whenever it returns null, that step is skipped.
        Axis.getService(ICrashService::class.java)?.config()?.addExtInfo(versionConfig)

        // A missing IHiido and a null hdid both become an empty GUID through orEmpty.
        val hdid = Axis.getService(IHiido::class.java)?.getHdid()
        Axis.getService(ICrashService::class.java)?.config()?.setGUid(hdid.orEmpty())

        //crash statics
        CrashReport.CrashReportBuilder()
            .setCrashUrl("https://crash-reporting.examplecorp.example/crash/reporting")
            .setAnrUrl("https://crash-reporting.examplecorp.example/anr/reporting")
            .setFeedbackUrl("https://crash-reporting.examplecorp.example/feedback/reporting")
            .setDauUrl("https://crash-reporting.examplecorp.example/dau/reporting")
        Trace.endSection()
    }

    private fun initTaskCenter() {
        KLog.i(TAG, "initTaskCenter")
        Axis.getService(ItaskCenter::class.java)?.init()
    }

    /**
     * A fixed priority of 6 replaces the base class value.
     */
    override fun priority(): Int {
        return 6
    }

    companion object {
        val TAG = "AsyncLaunchMainTask"
        val TASK_NAME = TAG
    }
}
