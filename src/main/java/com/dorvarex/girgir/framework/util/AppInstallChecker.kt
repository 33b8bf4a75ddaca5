package com.dorvarex.girgir.framework.util

import android.content.pm.PackageManager

/** Whether another app is installed on the device. */
object AppInstallChecker {
    fun isInstalled(packageName: String): Boolean {
        val pm = AppContextHolder.getAppContext()?.packageManager ?: return false
        return try {
            pm.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isWeChatInstalled(): Boolean = isInstalled("com.tencent.mm")

    fun isQQInstalled(): Boolean = isInstalled("com.tencent.mobileqq")
}
