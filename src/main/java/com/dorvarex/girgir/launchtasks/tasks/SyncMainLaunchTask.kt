/*
 * Runs the app's main-thread launch sequence: eleven init steps in a fixed order covering RPC,
 * basic app context data, routing, environment, push, logging, rich text, the HTTP stack, app
 * config, the revenue SDK and domain refresh. Most steps look up a service through Axis and skip
 * it with a safe call when none is registered, while several use !! on the app context or a
 * service and throw if it is absent. Privacy consent gates RPC init, push init (through a stored
 * preference) and, on each lookup, which DNS resolver the HTTP client uses. Most steps wrap their
 * work in Trace sections, and several log completion through PerfTrace.
 */
package com.dorvarex.girgir.launchtasks.tasks

import android.content.Context
import android.net.http.HttpResponseCache
import android.os.Trace
import android.util.Log
import com.dorvarex.girgir.commonresource.bean.domain.DomainManager
import com.dorvarex.girgir.commonresource.bean.domain.replaceHostIfNeeded
import com.dorvarex.girgir.framework.appconfig.AppConfigManager
import com.dorvarex.girgir.config.AppDns
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.hugo.HugoLog
import com.dorvarex.girgir.framework.hugo.monitor.HugoMonitor
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.PrefsUtil as KvHelper
import com.dorvarex.girgir.framework.util.NetworkReceiverUtil
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.launchtasks.AsyncLaunchTask
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.api.gift.IRevenueConfigService
import com.dorvarex.girgir.revenue.api.gift.ServerConfig
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.richtext.api.IRichTextService
import com.dorvarex.girgir.service.ICommonHeader
import com.dorvarex.girgir.service.IRPCService
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.Dns
import tv.athena.core.axis.Axis
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.revenue.api.IRevenueService
import tv.athena.revenue.api.u16d4_2
import tv.athena.revenue.api.u3c8f_2
import tv.athena.util.AppContext
import com.dorvarex.girgir.framework.util.LocaleUtil
import tv.athena.util.AppInfo

class SyncMainLaunchTask : AsyncLaunchTask(TAG) {

    companion object {
        /**
         * The same string is passed to AsyncLaunchTask as the task name and exposed again through
         * TASK_NAME and tag.
         */
        private val TAG = "SyncLaunchTaskMain"
        val TASK_NAME = TAG
        private val APP_NAME = "girgir"
        /**
         * Resolves to "girgir/logs", which initBasicConfig hands to AppContextHolder.setLogDir.
         */
        private val LOG_DIR = "$APP_NAME/logs"
        val tag: String
            get() = TAG

    }

    @DebugLog
    override fun run() {
        // Steps run one after another on the calling thread in this order, and an exception from
        // any step not wrapped in CrashGuard (for example a !! on a null app context) ends run
        // before the later steps.
        initService()
        initBasicConfig()
        initUriGo()
        initEnv()
        initCrashHandler()
        initLogging()
        initRichText()
        initHttp()
        initAppConfig()
        initRevenue()
        initHostReplace()
    }

    @DebugLog
    override fun isRunOnMainThread() = true


    private fun initHttp() {
        Trace.beginSection("initHttp")
        val httpService = Axis.getService(IHttpService::class.java)
        // Throws if no IHttpService is registered. The chain sets hostname verification and
        // timeout, then the adapter factory, interceptor, return-code setting and DNS, and ends
        // with apply().
        val httpConfig = httpService!!.config()
            .hostnameVerifier(hostnameVerifier)
            .timeout(10000)
        httpConfig
            .addRequestAdapterFactory(tv.athena.httpadapter.RxJava2AdapterFactory.create())
            .addRequestInterceptor(object : IRequestInterceptor {
                @Throws(IOException::class)
                override fun intercept(iRequest: IRequest<*>): Boolean {
                    // Runs for every request. If replaceHostIfNeeded reports a match, the URL is
                    // swapped for the returned one, or for an empty string when that is null. The
                    // common headers are then added, and the method always returns true.
                    if (iRequest.url != null) {
                        val url = iRequest.url
                        val hostReplace = replaceHostIfNeeded(url)
                        if (hostReplace.first) {
                            val newUrl = hostReplace.second
                            iRequest.url = newUrl ?: ""
                            tv.athena.klog.api.KLog.i(tag, "replace：url: $url, newUrl: ${hostReplace.second}")
                        }
                    }
                    // Throws NullPointerException inside the interceptor when no ICommonHeader
                    // service is registered.
                    val commonHeader = Axis.getService(ICommonHeader::class.java)!!.getCommonHeader()
                    iRequest.addHeaders(commonHeader)
                    tv.athena.klog.api.KLog.i(tag, "addHeaders intercept:" + iRequest.url)
                    return true
                }
            })
            .reportMatrixReturnCode(50612) //预定义这个请求的returnCode事件.
            .dns(createDns())
            .apply()
        Trace.endSection()
        PerfTrace.log("initHttp end")
    }

    private fun createDns(): IDns {
        return object : IDns {
            @Throws(UnknownHostException::class)
            override fun lookup(hostname: String?): List<InetAddress>? {
                // Consent is read on every lookup, so resolution switches to AppDns as soon as
                // isAgreePrivacy turns true, without reconfiguring HTTP. A null hostname is turned
                // into an empty string for the system resolver.
                return if (!PrivacyDialog.isAgreePrivacy) {
                    //同意隐私协议前使用系统 DNS.
                    Dns.SYSTEM.lookup(hostname ?: "")
                } else AppDns.lookup(hostname)
            }
        }
    }

    /**
     * Initialized with the instance, before run, so initHttp can pass it in. It only logs the
     * hostname and returns whatever the platform default verifier decides.
     */
    private var hostnameVerifier: HostnameVerifier = object : HostnameVerifier {
        override fun verify(hostname: String, session: SSLSession): Boolean {
            tv.athena.klog.api.KLog.i(tag, "default hostname verify $hostname")
            val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            return defaultHostnameVerifier.verify(hostname, session)
        }
    }


    private fun initAppConfig() {
        Trace.beginSection("initAppConfig")
        AppConfigManager.init()
        // Unlike initBasicConfig, this throws if the app context is null instead of skipping.
        NetworkReceiverUtil.registerConnectivityReceiver(ResUtil.getAppContext()!!)
        Trace.endSection()
        PerfTrace.log("initAppConfig end")
    }

    /**
     * Basic Rich Text Service Init Task
     */
    private fun initRichText() {
        val mRichTextService = Axis.getService(IRichTextService::class.java)
        mRichTextService?.init()
    }

    @DebugLog
    private fun initLogging() {
        // Both take the debuggable flag, so logging and monitoring are set up according to whether
        // the app is debuggable.
        HugoLog.init(AppContext.isDebuggable)
        HugoMonitor.init(AppContext.isDebuggable)
    }


    /**
     * 必须同意隐私协议后才能初始化 push.
     */
    @DebugLog
    private fun initCrashHandler() {
        //通过push 之前 kv 是否同意了隐私协议来判断是否同意了.
        if (KvHelper.getInstance().getBoolean(
                "is_agree_privacy_agreement",
                false
            )
        ) {
            // Initializes push, not a crash handler, under CrashGuard. An exception is passed to
            // the second lambda and logged, and the launch sequence continues.
            CrashGuard.tryRun({
                Trace.beginSection("initPush")
                val pushService = Axis.getService(IPushService::class.java)
                pushService?.init(ResUtil.getAppContext()!!, 2131492867)
                Trace.endSection()
                PerfTrace.log("initPush end")
            }, { e ->
                tv.athena.klog.api.KLog.e(tag, "init push fail", e)
            })
        } else {
            // Without the stored consent flag, push is not started on this launch, and nothing in
            // this task retries it later.
            tv.athena.klog.api.KLog.i(TAG, "init push fail is_agree_privacy_agreement false")
        }
    }


    /**
     * Init UriGo
     * .
     */
    @DebugLog
    private fun initUriGo() {
        Trace.beginSection("initUriGo")
        net.urigo.runtime.UriNavigator.init()
        Trace.endSection()
    }

    @DebugLog
    private fun initEnv() {
        Trace.beginSection("initEnv")
        // Registers the personal service's URL provider before EnvManager.initEnv runs, and skips
        // this when that service is absent.
        Axis.getService(IPersonalService::class.java)?.addUrlProvider()
        EnvManager.initEnv()
        Trace.endSection()
        PerfTrace.log("initEnv end")
    }


    @DebugLog
    private fun initService(): Boolean {
        // Before consent the RPC service is left uninitialized. Both paths return false.
        if(!PrivacyDialog.isAgreePrivacy){
            tv.athena.klog.api.KLog.i(TAG, "initService not agree privacy")
            return false
        }
        Axis.getService(IRPCService::class.java)?.initService()
        PerfTrace.log("initService end")
        return false
    }

    @DebugLog
    private fun initBasicConfig() {
        val app = ResUtil.getAppContext()
        // With no app context the whole step is skipped, including Trace and PerfTrace. Otherwise
        // the name and log dir are set before AppContextHolder.init.
        if (app != null) {
            Trace.beginSection("initBasicConfig")
            AppContextHolder.setAppName(app, APP_NAME)
            AppContextHolder.setLogDir(app, LOG_DIR)
            AppContextHolder.init(app)
            Trace.endSection()
            PerfTrace.log("initBasicConfig end")
        }
    }

    private fun initRevenue() {
        Trace.beginSection("initRevenue")

        //禮物業務初始化
        Axis.getService(IGiftUIService::class.java)?.init()
        //會員服業務初始化
        Axis.getService(IVipUIService::class.java)?.init()
        //付費業務初始化
        Axis.getService(IPayUIService::class.java)?.init()
        //充值SDK初始化
        var serverConfig: ServerConfig? = null
        // IRevenueConfigService is looked up twice. When it is absent, serverConfig and
        // allFilterServerName stay null. The builder below turns the null config into empty
        // service and function names and passes the filter list through as null.
        Axis.getService(IRevenueConfigService::class.java)?.let {
            serverConfig = it.getServerConfig()
        }
        var allFilterServerName: List<String>? = null
        Axis.getService(IRevenueConfigService::class.java)?.let {
            allFilterServerName = it.getAllRevenueSrvName()
        }
        tv.athena.klog.api.KLog.i(tag, "serverConfig:$serverConfig,allFilterServerName:$allFilterServerName")
        // The reporter forwards return codes and counts to HiidoSDK, and statistic content and the
        // device id to IHiido. getHidoDeviceId returns null when IHiido is not registered.
        val reportInfo = u3c8f_2.u3c8f()
            .㲏("YOUR_APP_ID")
            .㲏(1f)
            .㲏(object : IReporter {
                override fun reportReturnCode(
                    scode: Int,
                    uri: String?,
                    timeConsumption: Long,
                    code: String?,
                ) {
                    HiidoSDK.instance()
                        .reportReturnCode(scode, uri, timeConsumption, code)
                }

                override fun reportCount(scode: Int, uri: String?, countName: String?, count: Long) {
                    HiidoSDK.instance().reportCount(scode, uri, countName, count)
                }

                override fun reportCount(
                    scode: Int, uri: String?, countName: String?, count: Long, times: Int,
                ) {
                    HiidoSDK.instance().reportCount(scode, uri, countName, count)
                }

                override fun reportStatisticContent(act: String, map: Map<String, String>) {
                    Axis.getService(IHiido::class.java)?.reportStatisticContent(act, map)
                }

                override fun getHidoDeviceId(context: Context): String? {
                    return Axis.getService(IHiido::class.java)?.getHdid()
                }
            })

            .㐕()
        // A missing hdid becomes an empty string, and the version name comes from AppInfo, which
        // throws here if the app context is null.
        val config = u16d4_2.u3c8f()
            .㲏(46)
            .ᛔ(10002)
            .㲏(Axis.getService(IHiido::class.java)?.getHdid()?: "")
            .ә(76)
            .ә(AppInfo.getInstance(ResUtil.getAppContext()!!).versionName)
            .㐕(LocaleUtil.getLanguage())
            .㔘(serverConfig?.getServiceName() ?: "")
            .ᛔ("com.example.app")
            .ᙒ(serverConfig?.getFunctionName() ?: "")
            .㲏(allFilterServerName)
            .㲏(reportInfo)
            .ʹ()
        tv.athena.klog.api.KLog.i(tag, "config:appId:${config.㲏()},useChannel:${config.ә()},hdid:${config.㐕()},currencyType:${config.㔘()},version:${config.㨱()},country:${config.㒝()},serverName:${config.㙚()},functionName:${config.ᖛ()},filterServerName:${config.ь()},packageName:${config.ᙒ()}")
        // The same config object goes to both IRevenueService and IRevenueConfigService, and each
        // is skipped if unregistered.
        Axis.getService(IRevenueService::class.java)?.let {
            it.initRevenue(config)
        }
        Axis.getService(IRevenueConfigService::class.java)?.let { service ->
            service.init(config)
        }
        // The cache goes under cacheDir/http with 64 * 1024 * 1024 = 67,108,864 bytes, computed as
        // Int (within range) before toLong. An install failure is only logged through Log.i, so
        // launch continues.
        CrashGuard.tryRun({
            val cacheDir = File(ResUtil.getAppContext()!!.cacheDir, "http")
            val cacheSize = (64 * 1024 * 1024).toLong() // 64 MiB
            HttpResponseCache.install(cacheDir, cacheSize)
        }, { e -> Log.i(tag, "HTTP response cache installation failed:$e") })
        Trace.endSection()
    }

    private fun initHostReplace() {
        // This is the last step, so it runs after initHttp has already installed the
        // host-replacing interceptor.
        Trace.beginSection("initHostReplace")
        DomainManager.refreshClientDomainNames()
        Trace.endSection()
    }
}
