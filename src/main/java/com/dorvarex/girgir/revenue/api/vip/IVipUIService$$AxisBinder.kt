/*
 * Binds IVipUIService to VipUIServiceImpl for Axis lookups; each buildAxisPoint call returns a new
 * instance.
 */
package com.dorvarex.girgir.revenue.api.vip

import com.dorvarex.girgir.revenue.impl.VipUIServiceImpl

import tv.athena.core.axis.AxisProvider

class `IVipUIService$$AxisBinder`: AxisProvider<IVipUIService> {
    override fun buildAxisPoint(c: Class<IVipUIService>): IVipUIService {
        return VipUIServiceImpl()
    }
}
