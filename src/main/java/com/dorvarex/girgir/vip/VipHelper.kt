package com.dorvarex.girgir.vip

import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import tv.athena.core.axis.Axis

/** The logged-in user's VIP level, as kept in their user info (vipLevelInfo). */
object VipHelper {

    /** Whether the logged-in user's VIP level is [level] or above. */
    fun checkVipLevel(level: UserVipLevel): Boolean {
        val vipLevel = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.vipLevelInfo?.vipLevel ?: 0
        return vipLevel >= level.level
    }

    fun isVip(level: UserVipLevel): Boolean = checkVipLevel(level)
}
