/*
 * Binds IPayUIService to PayUIService for Axis lookups; each buildAxisPoint call returns a new
 * instance.
 */
package com.dorvarex.girgir.revenue.api.charge

import com.dorvarex.girgir.revenue.pay.wallet.service.PayUIService
import tv.athena.core.axis.AxisProvider

class `IPayUIService$$AxisBinder` : AxisProvider<IPayUIService> {
    override fun buildAxisPoint(c: Class<IPayUIService>): IPayUIService {
        return PayUIService()
    }
}
