/*
 * Axis provider for IUpdateService: each buildAxisPoint call creates a new UpdateService.
 */
package com.dorvarex.girgir.update.api

import com.dorvarex.girgir.update.impl.UpdateService

import tv.athena.core.axis.AxisProvider

class `IUpdateService$$AxisBinder`: AxisProvider<IUpdateService> {
    override fun buildAxisPoint(c: Class<IUpdateService>): IUpdateService {
        return UpdateService()
    }
}
