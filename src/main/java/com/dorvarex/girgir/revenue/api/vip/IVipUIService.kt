package com.dorvarex.girgir.revenue.api.vip

import android.app.Activity

/**
 * Membership (VIP) UI: opens the membership page, telling where it was opened from.
 */
interface IVipUIService {
    fun init()

    fun toVip(activity: Activity?, from: FromType)

    enum class FromType { TYPE_PERSONAL, TYPE_FREE_EXPERIENCE }
}
