/*
 * Gives Axis a new OrderPunishImpl whenever it builds the IOrderPunish point.
 */
package com.dorvarex.girgir.orderreview

import tv.athena.core.axis.AxisProvider

class `IOrderPunish$$AxisBinder` : AxisProvider<IOrderPunish> {
    override fun buildAxisPoint(c: Class<IOrderPunish>): IOrderPunish = OrderPunishImpl()
}
