// Stand-in for the tv.athena revenue SDK: the Axis binder of IRevenueService.
package tv.athena.revenue.api

import tv.athena.core.axis.AxisProvider
import tv.athena.revenue.RevenueService

class `IRevenueService$$AxisBinder` : AxisProvider<IRevenueService> {
    override fun buildAxisPoint(c: Class<IRevenueService>): IRevenueService = RevenueService()
}
