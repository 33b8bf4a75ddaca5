// Stand-in for the tv.athena util SDK: another holder of the application context (same as AppContext).
package tv.athena.util

import android.content.Context

object AppContextHolder {
    val instance: AppContextHolder get() = this

    @JvmStatic
    fun getAppContext(): Context = RuntimeInfo.sAppContext

    @JvmStatic
    fun getContext(): Context = RuntimeInfo.sAppContext
}
