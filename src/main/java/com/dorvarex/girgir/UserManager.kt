package com.dorvarex.girgir

import tv.athena.auth.api.AccountInfo
import tv.athena.klog.api.KLog

/**
 * The signed-in account as last reported by the auth SDK.
 */
object UserManager {
    @Volatile
    var loginInfo: AccountInfo = AccountInfo()
        private set

    val uid: Long get() = loginInfo.uid

    fun updateLoginInfo(info: AccountInfo) {
        KLog.i("UserManager", "updateLoginInfo uid=${info.uid}")
        loginInfo = info
    }
}
