// Stand-in for the tv.athena platform SDK: the base Application. It records the app context first
// (attachBaseContext), then in onCreate runs the subclass hooks in start order: isDebugger (log
// level), userLogDefaultConfig (log setup), crashAppId, and delayTask once start-up has settled.
package tv.athena.platform

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

abstract class BaseApplication : Application() {
    var crashId: String = ""
        private set

    open fun crashAppId(): String = ""
    open fun enableMultiDex(): Boolean = false
    open fun isDebugger(): Boolean = false
    open fun delayTask() {}
    open fun userLogDefaultConfig(): Boolean = false

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        RuntimeInfo.sAppContext = this
        // enableMultiDex(): API 21+ loads every dex natively, nothing to install.
    }

    override fun onCreate() {
        super.onCreate()
        RuntimeInfo.sAppContext = this
        if (isDebugger()) KLog.minLevel = Log.VERBOSE
        userLogDefaultConfig()
        crashId = crashAppId()
        Handler(Looper.getMainLooper()).postDelayed({ delayTask() }, DELAY_TASK_MS)
    }

    companion object {
        private const val DELAY_TASK_MS = 3000L
    }
}
