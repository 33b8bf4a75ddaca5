// Stand-in for the tv.athena util SDK: the application context and the debuggable flag of the app.
package tv.athena.util

import android.content.Context
import android.content.pm.ApplicationInfo

object AppContext {
    @JvmStatic
    fun get(): Context = RuntimeInfo.sAppContext

    @JvmStatic
    fun getContext(): Context = RuntimeInfo.sAppContext

    @JvmStatic
    fun instance(): Context = RuntimeInfo.sAppContext

    val context: Context
        @JvmName("context") get() = RuntimeInfo.sAppContext

    /** True when the app is built debuggable. */
    val isDebuggable: Boolean
        get() = (RuntimeInfo.sAppContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    val debuggable: Boolean get() = isDebuggable

    /** Debug-only features are enabled on debuggable builds. */
    val isEnabled: Boolean get() = isDebuggable
}
