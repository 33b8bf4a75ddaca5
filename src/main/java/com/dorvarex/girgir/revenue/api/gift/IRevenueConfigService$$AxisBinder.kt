/*
 * Binds IRevenueConfigService to RevenueConfigServiceImpl for Axis lookups; each buildAxisPoint
 * call returns a new instance.
 */
package com.dorvarex.girgir.revenue.api.gift

import com.dorvarex.girgir.revenue.gift.RevenueConfigServiceImpl
import tv.athena.core.axis.AxisProvider

class `IRevenueConfigService$$AxisBinder` : AxisProvider<IRevenueConfigService> {
    override fun buildAxisPoint(c: Class<IRevenueConfigService>): IRevenueConfigService {
        return RevenueConfigServiceImpl()
    }
}
