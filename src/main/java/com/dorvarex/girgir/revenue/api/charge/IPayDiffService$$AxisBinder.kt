/*
 * Binds IPayDiffService to PayDiffServiceImpl for Axis lookups; each buildAxisPoint call returns a
 * new instance.
 */
package com.dorvarex.girgir.revenue.api.charge

import com.dorvarex.girgir.revenue.impl.PayDiffServiceImpl
import tv.athena.core.axis.AxisProvider

class `IPayDiffService$$AxisBinder` : AxisProvider<IPayDiffService> {
    override fun buildAxisPoint(c: Class<IPayDiffService>): IPayDiffService {
        return PayDiffServiceImpl()
    }
}
