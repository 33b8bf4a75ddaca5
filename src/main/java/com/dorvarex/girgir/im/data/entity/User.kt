package com.dorvarex.girgir.im.data.entity

import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip

/** The peer of a session as the IM store keeps it, taken from the user service's profile. */
data class User(
    val uid: Long,
    var nickname: String = "",
    var avatarUrl: String = "",
    var avatarFrame: String = "",
    var gender: Int = -1,
    var userType: Int = 0,
    var vipLevelInfo: GirgirVip.VipLevelInfo? = null,
    var identificationStatus: Int = 0,
    /** An avatar frame unlocked by a privilege; shown instead of [avatarFrame] when set. */
    var privilegeAvatar: String = ""
) {
    fun covertToUserInfo(): GirgirUser.UserInfo = GirgirUser.UserInfo().also {
        it.uid = uid
        it.nickName = nickname
        it.avatarUrl = avatarUrl
        it.avatarFrames = if (avatarFrame.isEmpty()) arrayOf() else arrayOf(GirgirUser.AvatarFrame().apply { frameUrl = avatarFrame })
        it.gender = gender
        it.userType = userType
        it.vipLevelInfo = vipLevelInfo
        it.identificationStatus = identificationStatus
    }

    companion object {
        fun from(info: GirgirUser.UserInfo): User = User(
            info.uid,
            info.remarkName.ifEmpty { info.nickName },
            info.avatarUrl,
            info.avatarFrames?.firstOrNull()?.frameUrl ?: "",
            info.gender,
            info.userType,
            info.vipLevelInfo,
            info.identificationStatus
        )
    }
}
