package com.dorvarex.girgir.revenue.pay.wallet.cache

import com.girgir.proto.nano.GirgirRevenue

/** The last recharge guide the charge dialog loaded, shown at once on its next opening. */
class WalletCache private constructor() {
    private var rechargeGuide: GirgirRevenue.RechargeGuideInfo? = null

    fun getRechargeGuideCache(): GirgirRevenue.RechargeGuideInfo? = rechargeGuide

    fun setRechargeGuideCache(guide: GirgirRevenue.RechargeGuideInfo?) {
        rechargeGuide = guide
    }

    companion object {
        private val instance = WalletCache()

        @JvmStatic
        fun getInstance(): WalletCache = instance
    }
}
