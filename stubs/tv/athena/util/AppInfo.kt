// Stand-in for the tv.athena util SDK: version data of the installed package.
package tv.athena.util

import android.content.Context

class AppInfo private constructor(context: Context) {
    private val info = context.packageManager.getPackageInfo(context.packageName, 0)

    val versionName: String get() = info.versionName ?: ""

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): AppInfo = AppInfo(context ?: RuntimeInfo.sAppContext)
    }
}
