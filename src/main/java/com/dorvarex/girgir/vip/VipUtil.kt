package com.dorvarex.girgir.vip

import com.dorvarex.girgir.profile.api.UserVipLevel

/** The VIP check under its other name; see VipHelper. */
object VipUtil {
    fun checkVipLevel(level: UserVipLevel): Boolean = VipHelper.checkVipLevel(level)
}
