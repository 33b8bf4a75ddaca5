package com.dorvarex.girgir.revenue.gift

import com.dorvarex.girgir.revenue.api.gift.IRevenueConfigService
import com.dorvarex.girgir.revenue.api.gift.ServerConfig
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.u16d4_2

/**
 * Revenue configuration: the config the revenue SDK was started with, the revenue server the app listens to, and
 * the advanced gift types (confession, advanced confession, guardian) whose description the gift panel shows.
 */
@ServiceRegister(serviceInterface = IRevenueConfigService::class)
class RevenueConfigServiceImpl : IRevenueConfigService {
    var config: u16d4_2? = null
        private set

    override fun init(config: u16d4_2) {
        KLog.i(TAG, "init appId=${config.㲏()}")
        this.config = config
    }

    /** No route of its own: the revenue SDK keeps its default service and function. */
    override fun getServerConfig(): ServerConfig? = null

    override fun getAllRevenueSrvName(): List<String>? = listOf(REVENUE_SERVER)

    companion object {
        private const val TAG = "RevenueConfigServiceImpl"
        /** The app's revenue server (RevenueRepository's). */
        const val REVENUE_SERVER = "girgirRevenue"
        /** Gift types shown with a description float: 26 confession, 27 advanced confession, 28 guardian. */
        val advancedGiftType: Set<Int> = setOf(26, 27, 28)
    }
}
