// Stand-in for the tv.athena util SDK: process-wide runtime info, set by BaseApplication.attachBaseContext.
package tv.athena.util

import android.content.Context

object RuntimeInfo {
    @JvmStatic
    lateinit var sAppContext: Context
}
