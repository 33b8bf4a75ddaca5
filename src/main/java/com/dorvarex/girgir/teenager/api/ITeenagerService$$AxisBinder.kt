/*
 * Axis provider for ITeenagerService: each buildAxisPoint call returns a new TeenagerServiceImpl.
 */
package com.dorvarex.girgir.teenager.api

import com.dorvarex.girgir.teenager.impl.TeenagerServiceImpl
import tv.athena.core.axis.AxisProvider

class `ITeenagerService$$AxisBinder`: AxisProvider<ITeenagerService> {
    override fun buildAxisPoint(c: Class<ITeenagerService>): ITeenagerService {
        return TeenagerServiceImpl()
    }
}
