/*
 * Builds a new LeakWatcher as the ILeak implementation on each request.
 */
package com.dorvarex.girgir.framework.util

import tv.athena.core.axis.AxisProvider

class `ILeak$$AxisBinder`: AxisProvider<ILeak> {
    override fun buildAxisPoint(c: Class<ILeak>): ILeak {
        return LeakWatcher()
    }
}
