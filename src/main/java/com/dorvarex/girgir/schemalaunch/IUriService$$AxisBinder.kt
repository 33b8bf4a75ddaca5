/*
 * Axis provider for IUriService: each buildAxisPoint call returns a new UriServiceImpl.
 */
package com.dorvarex.girgir.schemalaunch

import tv.athena.core.axis.AxisProvider

class `IUriService$$AxisBinder`: AxisProvider<IUriService> {
    override fun buildAxisPoint(c: Class<IUriService>): IUriService {
        return UriServiceImpl()
    }
}
