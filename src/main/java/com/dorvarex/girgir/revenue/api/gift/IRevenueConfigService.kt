package com.dorvarex.girgir.revenue.api.gift

import tv.athena.revenue.api.u16d4_2

/**
 * Revenue configuration: the server route of the revenue SDK and the revenue server names it listens to.
 */
interface IRevenueConfigService {
    fun init(config: u16d4_2)

    fun getServerConfig(): ServerConfig?

    fun getAllRevenueSrvName(): List<String>?
}
