/*
 * Sets up the app when each process starts and reacts to process-wide memory and activity events.
 * onCreate checks whether the current process name equals the package name; only that main process
 * gets logging, resources, activity lifecycle tracking, three jobs on a dedicated thread and a
 * dependency-ordered launch task graph. Other processes only get a per-process WebView data
 * directory and push setup. The lifecycle callbacks count started activities to report foreground
 * and background changes, and re-apply screen-capture blocking on every resume. The process name
 * is read from ActivityManager and cached in mProcessName.
 */
package com.dorvarex.girgir

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.webkit.WebView
import com.dorvarex.girgir.commonresource.util.TimeCatchType
import com.dorvarex.girgir.commonresource.util.TimeCatchUtil
import com.dorvarex.girgir.commonresource.widget.AnimationRefreshHeader
import com.dorvarex.girgir.commonresource.widget.LoadMoreFooter
import com.dorvarex.girgir.framework.messages.ActivityEvent
import com.dorvarex.girgir.framework.messages.ActivityStatus
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppInfo
import com.dorvarex.girgir.framework.util.AppVersion
import com.dorvarex.girgir.framework.util.CpuUtil
import com.dorvarex.girgir.framework.util.ILeak
import com.dorvarex.girgir.framework.util.PerfTrace
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.launchtasks.LaunchTaskManager
import com.dorvarex.girgir.launchtasks.ProjectListener
import com.dorvarex.girgir.launchtasks.log.LogUtils
import com.dorvarex.girgir.launchtasks.tasks.FeedbackWebViewLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.LoginLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.MainLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.SyncMainLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.UserImLaunchTask
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.setting.api.ISettingService
import com.dorvarex.girgir.update.api.IUpdateService
import com.dorvarex.girgir.update.api.UpdateConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.yy.simpleui.log.SLog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.AxisCenter
import tv.athena.core.sly.SlyCenter
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.KLogLevel
import tv.athena.platform.BaseApplication
import tv.athena.util.AppUtil
import tv.athena.util.PathUtil

class GirGirApplication : BaseApplication() {

    /**
     * Filled by getCachedProcessName only when runningAppProcesses returned a list; it stays null
     * otherwise, so a later call queries again.
     */
    private var mProcessName: String? = null

    /**
     * Passed into UpdateConfig in initAppUpdate.
     */
    val APP_DIR_NAME = "girgir"

    override fun crashAppId(): String = "YOUR_APP_ID"

    override fun enableMultiDex() = true

    companion object {

        private const val TAG = "GirGirApplication"

        /**
         * Runs once when the class is initialized, before any instance method. So the native
         * library is loaded and the refresh creators are registered before onCreate and before any
         * SmartRefreshLayout is built.
         */
        init {
            System.loadLibrary("yyshellv2")

            // Applies to every SmartRefreshLayout that does not set its own header; the footer
            // creator below works the same way.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
                AnimationRefreshHeader(context)
            }

            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                LoadMoreFooter(context)
            }
        }
    }

    /**
     * Always returns false, writing the call to stdout, logcat and KLog.
     */
    override fun isDebugger(): Boolean {
        println("lalalalaa  false")
        Log.i("GirGirApplication", "lalaaa false")
        KLog.i(TAG, "isDebugger false")
        return false
    }

    @DebugLog
    override fun onCreate() {
        PerfTrace.mark("application onCreate")
        // Below Lollipop, onCreate returns before super.onCreate, so neither BaseApplication's
        // setup nor any init here runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        super.onCreate()
        //主进程初始化点
        if (isMainProcess()) {
            Trace.beginSection("LGQ_application_onCreate_start")
            initInMainProcess()
            Trace.endSection()

        } else {
            initInOtherProcess()
        }
    }

    /**
     * Each ?. step means a missing ILogService or a null builder step skips the rest silently. The
     * cache cap is 500 * 1024 * 1024 = 524,288,000 bytes, which userLogDefaultConfig does not set.
     */
    private fun initLogger() {
        //init log config
        AxisCenter.getService(
            ILogService::class.java
        )?.config()
            ?.logPath(PathUtil.getLogPath(this, false, "com.example.app").absolutePath)
            ?.logLevel(KLogLevel.getLevel())
            ?.logCacheMaxSiz(500L * 1024 * 1024)
            ?.apply()
    }

    @DebugLog
    private fun initInMainProcess() {
        // Runs first so the KLog line below and later init steps write to the configured path and
        // level.
        initLogger()
        ResUtil.init(this)

        KLog.i(
            "GirGirApplication",
            "isDebugEnv: ${EnvManager.isDebugEnv()}, versionCode:${AppVersion.getVersionCode(this)},apk:${AppInfo.getApkType()} cpu:${CpuUtil.getCpu()}"
        )

        // Registered only in the main process, so in other processes finalCount stays 0 and no
        // background or foreground events are posted.
        registerAppLifeRecycle()
        initTransfer()

        // One dedicated thread, so the three jobs below run one after another in list order, while
        // the main thread goes on to initLaunchTasks.
        val context = newSingleThreadContext("LaunchAppThread")

        // 合并一波初始化任务并发处理
        val taskList = listOf<() -> Unit>({ initAppUpdate() }, { initSLog() }, {
            initLeak()
        })

        // map is used only for its side effect. The returned Jobs are dropped, so onCreate does
        // not wait and these jobs may finish after it returns.
        taskList.map {
            GlobalScope.launch(context) {
                it()
            }
        }

        initLaunchTasks()

        PerfTrace.mark("block end")

    }

    @DebugLog
    private fun initLaunchTasks() {
        // Each dependsOn applies to the task added just before it. SyncMain runs first, Main and
        // Login wait for it, FeedbackWebView waits for Main, and UserIm has no dependency.
        val launchTasks = LaunchTaskManager.Builder()
            .setContext(this)
            .setLogLevel(LogUtils.LogLevel.DEBUG)
            .setAnchorTaskCreator(AnchorTaskCreatorImpl())
            .addTask(SyncMainLaunchTask.TASK_NAME)
            .addTask(MainLaunchTask.TASK_NAME).dependsOn(arrayOf(SyncMainLaunchTask.TASK_NAME))
            .addTask(LoginLaunchTask.TASK_NAME).dependsOn(arrayOf(SyncMainLaunchTask.TASK_NAME))
            .addTask(FeedbackWebViewLaunchTask.TASK_NAME).dependsOn(arrayOf(MainLaunchTask.TASK_NAME))
            .addTask(UserImLaunchTask.TASK_NAME)
            .build()

        // The listener only logs: project start, then one line per finished task, then project
        // finish.
        launchTasks.setProjectListener(object : ProjectListener {
            override fun onProjectStart() {
                KLog.i("GirGirApplication", "async project onProjectStart")
            }

            override fun onTaskFinish(taskName: String) {
                KLog.i("GirGirApplication", "async project $taskName finished.")
            }

            override fun onProjectFinish() {
                KLog.i("GirGirApplication", "async project onProjectFinish")
            }
        })

        // Called after setProjectListener so the listener is in place before the project starts.
        launchTasks.start()

    }

    /**
     * Records only an empty trace section and a perf mark.
     */
    @DebugLog
    private fun initTransfer() {
        Trace.beginSection("initTransfer")

        Trace.endSection()

        PerfTrace.mark("initTransfer end")
    }

    @DebugLog
    private fun initInOtherProcess() {
        //WebView只能在AndroidP或以上系统使用数据隔离目录
        //不同进程不同的目录
        KLog.i(TAG, "initInOtherProcess: ${getProcessName(this)}")
        // Has effect only if called before the first WebView use in this process, so it comes
        // before initPush.
        setWebViewDataDirectorySuffix()

        initPush()

    }

    @DebugLog
    private fun setWebViewDataDirectorySuffix() {
        // On versions below P nothing is set, and processes share the default WebView directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            KLog.i(TAG, "setDataDirectorySuffix: $processName")
            WebView.setDataDirectorySuffix(processName)
        }
    }

    @DebugLog
    private fun isMainProcess(): Boolean {
        // A secondary process name differs from the package name, so it fails this check. If
        // runningAppProcesses is null, the name is "" and the process is treated as non-main.
        return packageName == getCachedProcessName()
    }

    @DebugLog
    private fun getCachedProcessName(): String {
        if (mProcessName != null) {
            return mProcessName as String
        }

        var processName = ""
        val pid = Process.myPid()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If the list has no entry for this pid, "" is cached, and later calls return it without
        // looking again.
        am.runningAppProcesses?.let {
            for (info in it) {
                if (info.pid == pid) {
                    processName = info.processName
                    break
                }
            }
            mProcessName = processName
            return processName
        } ?: run {
            return processName
        }
    }

    @DebugLog
    fun getProcessName(context: Context): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (process in manager.runningAppProcesses ?: emptyList()) {
            if (process.pid == Process.myPid()) {
                return process.processName
            }
        }
        return ""
    }

    override fun delayTask() {

    }

    /**
     * Sets the log path and level but no cache cap. It returns true even when ILogService is
     * absent.
     */
    override fun userLogDefaultConfig(): Boolean {
        AxisCenter.getService(ILogService::class.java)?.let {
            it.config()
                ?.logPath(PathUtil.getLogPath(this, false, "com.example.app").absolutePath)
                ?.logLevel(KLogLevel.getLevel())
                ?.apply()
        }
        return true
    }

    @DebugLog
    override fun attachBaseContext(base: Context?) {
        // attachBaseContext runs before onCreate, so the Splash timer started here also covers
        // application init.
        PerfTrace.mark("application attachBaseContext")
        Trace.beginSection("LGQ_application_attachBaseContext_start")
        TimeCatchUtil.start(TimeCatchType.Splash)
        super.attachBaseContext(base)
        Trace.endSection()
    }

    @DebugLog
    private fun initLeak() {
        AxisCenter.getService(ILeak::class.java)?.config()
    }


    @DebugLog
    private fun initPush() {
        CrashGuard.guard({
            Trace.beginSection("initPush")
            AxisCenter.getService(IPushService::class.java)?.init(this, R.color.noticeBgColor)
            Trace.endSection()

            PerfTrace.mark("initPush end")

        }, PushCrashCallbackImpl())
    }

    @DebugLog
    private fun initAppUpdate() {
        // Runs on LaunchAppThread, and Trace sections are per thread, so this section shows on
        // that thread.
        Trace.beginSection("initAppUpdate")

        val appKey = "YOUR_APP_ID"
        // UpdateConfig is built only when appKey is non-empty; otherwise the update service is
        // left unconfigured.
        if (!TextUtils.isEmpty(appKey)) {
            // If IHiido is absent, an empty hdid is passed.
            val updateConfig = UpdateConfig(
                this, appKey, AxisCenter.getService(
                    IHiido::class.java
                )?.getHdid() ?: "", 2131492867, AppVersion.getVersionName(this), APP_DIR_NAME,
                EnvManager.isDebugEnv(), AppUpdateCallbackImpl()
            )

            AxisCenter.getService(IUpdateService::class.java)?.setUpdateConfig(updateConfig)
        }

        Trace.endSection()
    }

    @DebugLog
    private fun initSLog() {
        SLog.init(SLogCallbackImpl())
    }

    @DebugLog
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        KLog.i(TAG, "onTrimMery level =$level")
        GlideUtils.trimMemory(this, level)
    }

    @DebugLog
    override fun onLowMemory() {
        super.onLowMemory()
        KLog.i(TAG, "onLowMemory")
        GlideUtils.lowMemory(this)
    }

    // app前后台变化通知订阅事件
    private var finalCount: Int = 0

    @DebugLog
    private fun registerAppLifeRecycle() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {

            override fun onActivityPaused(activity: Activity?) {
                AxisCenter.getService(ISettingService::class.java)?.unInstallShakeSetting(activity)
                KLog.i(TAG, "onActivityPaused $activity")
            }

            override fun onActivityResumed(activity: Activity?) {
                KLog.i(TAG, "onActivityResumed $activity")
                // Re-evaluated on every resume, so a change in user info or the server toggle
                // takes effect on the next resume.
                activity?.let { applyScreenProtection(it) }
                // Installed again here: a pause without a stop (a translucent page on top)
                // uninstalled it.
                activity?.let { AxisCenter.getService(ISettingService::class.java)?.installShakeSetting(it) }
                activity?.let { SlyCenter.post(ActivityEvent(it, ActivityStatus.OnResume)) }

            }

            override fun onActivityStarted(activity: Activity) {
                KLog.i(TAG, "onActivityStarted $activity")
                AxisCenter.getService(ISettingService::class.java)?.installShakeSetting(activity)
                // Any class whose name contains SplashActivity is left out of the name list, but
                // it still becomes the current activity below.
                if (activity.javaClass.name.contains("SplashActivity").not()) {
                    AppContextHolder.addActivityName(activity.javaClass.name)
                }
                AppContextHolder.setCurrentActivity(activity)
                finalCount++
                if (finalCount == 1) {
                    KLog.i(TAG, "app from background to foreground")
                    AppContextHolder.setInBackground(false)
                    SlyCenter.post(AppBackgroundForegroundEvent(false))
                    if (AuthHelper.getUid() > 0) {
                        AxisCenter.getService(IUserService::class.java)?.updateUserInfo(AuthHelper.getUid(), null)
                    }
                }
            }

            override fun onActivityDestroyed(activity: Activity?) {
                KLog.i(TAG, "onActivityDestroyed $activity")
                AppContextHolder.removeActivity(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
                KLog.i(TAG, "onActivitySaveInstanceState $activity")
            }

            override fun onActivityStopped(activity: Activity?) {
                KLog.i(TAG, "onActivityStopped $activity")
                // Reaching 0 means no started activity remains, so the app is marked as in the
                // background.
                finalCount--
                if (finalCount == 0) {
                    AppContextHolder.setInBackground(true)
                    SlyCenter.post(AppBackgroundForegroundEvent(true))
                    KLog.i(TAG, "app from foreground to background:$finalCount")
                }
            }

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                KLog.i(TAG, "onActivityCreated $activity")
            }
        })
        PerfTrace.mark("registerAppLifeRecycle end")
    }

    /**
     * FLAG_SECURE is set only when all of these hold: the activity is not LoginActivity, the
     * current user's gender is 1, and the home service flag is on. Otherwise setFlags(0,
     * FLAG_SECURE) clears just that bit. A missing user service or user info counts as not
     * matching.
     */
    private fun applyScreenProtection(activity: Activity?) {
        val isFemale = AxisCenter.getService(IUserService::class.java)?.getCurrentUserInfo()
            ?.run { gender == 1 } ?: false
        val isEnable = enableScreenProtection()
        if (activity !is LoginActivity && isFemale && isEnable) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        } else {
            activity?.window?.setFlags(0, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun enableScreenProtection(): Boolean {
        // Returns false when IHomeService is absent or returns null, and logs the result on each
        // call.
        val enable = AxisCenter.getService(IHomeService::class.java)?.isScreenProtectionEnable()?: false
        KLog.i(TAG, "enableScreenProtection = $enable.")
        return enable
    }
}
