/*
 * Axis provider that returns a fresh ShareServiceImpl on each buildAxisPoint call for
 * IShareService.
 */
package com.dorvarex.girgir.share.api

import com.dorvarex.girgir.share.impl.ShareServiceImpl
import tv.athena.core.axis.AxisProvider

class `IShareService$$AxisBinder`: AxisProvider<IShareService> {
    override fun buildAxisPoint(clz: Class<IShareService>): IShareService {
        return ShareServiceImpl()
    }
}
