// Stand-in for the tv.athena KLog SDK: the default log level (everything on a debuggable build, info and up otherwise).
package tv.athena.klog.api

import android.util.Log
import tv.athena.util.AppContext

object KLogLevel {
    @JvmStatic
    fun getLevel(): Int = if (AppContext.isDebuggable) Log.VERBOSE else Log.INFO
}
