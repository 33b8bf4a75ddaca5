/*
 * Returns a new BlinddateServiceImpl whenever Axis asks this provider for IBlinddate.
 */
package com.dorvarex.girgir.blinddate

import tv.athena.core.axis.AxisProvider

class `IBlinddate$$AxisBinder`: AxisProvider<IBlinddate> {
    override fun buildAxisPoint(c: Class<IBlinddate>): IBlinddate {
        return BlinddateServiceImpl()
    }
}
