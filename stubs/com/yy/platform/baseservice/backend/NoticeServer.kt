// Part of the in-process stand-in for the app backend (see Backend.kt): the girgirNotice server's
// functions (first open after install, the notice of followed users who logged in again lately).
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser

internal object NoticeServer : Backend.Server {
    private const val SERVER = "girgirNotice"
    private const val RECENT_LOGIN_MS = 24 * 3600 * 1000L

    override fun register(backend: Backend) {
        backend.register(SERVER, "firstOpenAfterInstall", { GirgirNotice.FirstOpenAfterInstallReq() }) {
            GirgirNotice.FirstOpenAfterInstallResp()
        }
        backend.register(SERVER, "queryOldUserLoginNotice", { GirgirNotice.OldFriendLoginNoticeReq() }) {
            val now = System.currentTimeMillis()
            GirgirNotice.OldFriendLoginNoticeResp().apply {
                oldFriendList = BackendStore.follows[me()].orEmpty()
                    .filter { now - (BackendStore.logins[it] ?: 0L) <= RECENT_LOGIN_MS }
                    .mapNotNull { BackendStore.users[it] }.map { BackendStore.copy(it, GirgirUser.UserInfo()) }
                    .toTypedArray()
            }
        }
    }
}
