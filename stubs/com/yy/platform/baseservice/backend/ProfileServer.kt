// Part of the in-process stand-in for the app backend (see Backend.kt): the logged-in user's profile edit
// (girgirUser.updateUserInfo) on the user store that getUserInfos reads; an empty nickname is refused.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirUser

internal object ProfileServer : Backend.Server {
    const val CODE_NO_USER = 1
    const val CODE_EMPTY_NICKNAME = 2

    override fun register(backend: Backend) {
        backend.register("girgirUser", "updateUserInfo", { GirgirUser.UpdateUserInfoReq() }) { req ->
            val me = me()
            GirgirUser.UpdateUserInfoResp().apply {
                val stored = BackendStore.users[me]
                val edit = req.userInfo
                if (stored == null || edit == null) {
                    code = CODE_NO_USER; message = "no such user"
                } else if (edit.nickName.isBlank()) {
                    code = CODE_EMPTY_NICKNAME; message = "昵称不能为空"
                } else {
                    stored.nickName = edit.nickName.trim()
                    edit.avatarUrl.takeIf { it.isNotEmpty() }?.let { stored.avatarUrl = it }
                    edit.city.takeIf { it.isNotEmpty() }?.let { stored.city = it }
                    edit.aboutMe.takeIf { it.isNotEmpty() }?.let { stored.aboutMe = it }
                    userInfo = UserServer.userFor(me, me)
                }
            }
        }
    }
}
