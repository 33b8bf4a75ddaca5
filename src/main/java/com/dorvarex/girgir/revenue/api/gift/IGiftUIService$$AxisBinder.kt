/*
 * Binds IGiftUIService to GiftUIService for Axis lookups; each buildAxisPoint call returns a new
 * instance.
 */
package com.dorvarex.girgir.revenue.api.gift

import com.dorvarex.girgir.revenue.gift.impl.GiftUIService
import tv.athena.core.axis.AxisProvider

class `IGiftUIService$$AxisBinder` : AxisProvider<IGiftUIService> {
    override fun buildAxisPoint(c: Class<IGiftUIService>): IGiftUIService {
        return GiftUIService()
    }
}
