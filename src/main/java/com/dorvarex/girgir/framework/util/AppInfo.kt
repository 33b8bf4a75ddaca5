package com.dorvarex.girgir.framework.util

import android.content.Context
import android.content.pm.ApplicationInfo

/** Facts about the installed app: version name and build type. */
class AppInfo private constructor(context: Context?) {
    val versionName: String = AppVersion.getVersionName(context)

    companion object {
        fun getInstance(context: Context?): AppInfo = AppInfo(context)

        /** "debug" for a debuggable package, else "release". */
        fun getApkType(): String {
            val flags = AppContextHolder.getAppContext()?.applicationInfo?.flags ?: 0
            return if (flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) "debug" else "release"
        }
    }
}
