// Part of the in-process stand-in for the app backend (see Backend.kt): the recharge guide of the revenue server
// (girgirRevenue.getRechargeGuide): the first-charge gift bag, H5 charge page and product template a user is offered.
// None is offered unless set with setRechargeGuide. Balances and payments are the billing stand-in's
// (tv.athena.revenue.RevenueService), not this server's.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirRevenue

object RevenueServer : Backend.Server {
    private val guides = HashMap<Long, GirgirRevenue.RechargeGuideInfo>()

    override fun register(backend: Backend) {
        backend.register("girgirRevenue", "getRechargeGuide", { GirgirRevenue.GetRechargeGuideReq() }) {
            GirgirRevenue.GetRechargeGuideResp().apply { rechargeConfig = guides[me()] ?: GirgirRevenue.RechargeGuideInfo() }
        }
    }

    /** Sets the guide uid is offered. */
    @Synchronized
    fun setRechargeGuide(uid: Long, guide: GirgirRevenue.RechargeGuideInfo) {
        guides[uid] = guide
    }

    fun clear() = guides.clear()
}
