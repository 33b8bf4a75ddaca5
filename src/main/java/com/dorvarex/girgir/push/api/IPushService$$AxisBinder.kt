/*
 * Supplies Axis with the IPushService implementation; each buildAxisPoint call constructs a new
 * PushServiceImpl.
 */
package com.dorvarex.girgir.push.api

import com.dorvarex.girgir.push.PushServiceImpl

import tv.athena.core.axis.AxisProvider

class `IPushService$$AxisBinder`: AxisProvider<IPushService> {
    override fun buildAxisPoint(c: Class<IPushService>): IPushService {
        return PushServiceImpl()
    }
}
