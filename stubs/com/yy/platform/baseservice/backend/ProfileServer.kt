// Part of the in-process stand-in for the app backend (see Backend.kt): the logged-in user's profile edit
// (girgirUser.updateUserInfo) on the user store that getUserInfos reads.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirUser

internal object ProfileServer : Backend.Server {
    const val CODE_NO_USER = 1

    override fun register(backend: Backend) {
        backend.register("girgirUser", "updateUserInfo", { GirgirUser.UpdateUserInfoReq() }) { req ->
            val me = me()
            GirgirUser.UpdateUserInfoResp().apply {
                val stored = BackendStore.users[me]
                val edit = req.userInfo
                if (stored == null || edit == null) {
                    code = CODE_NO_USER; message = "no such user"
                } else {
                    edit.nickName.trim().takeIf { it.isNotEmpty() }?.let { stored.nickName = it }
                    edit.avatarUrl.takeIf { it.isNotEmpty() }?.let { stored.avatarUrl = it }
                    edit.city.takeIf { it.isNotEmpty() }?.let { stored.city = it }
                    edit.aboutMe.takeIf { it.isNotEmpty() }?.let { stored.aboutMe = it }
                    userInfo = UserServer.userFor(me, me)
                }
            }
        }
    }
}
