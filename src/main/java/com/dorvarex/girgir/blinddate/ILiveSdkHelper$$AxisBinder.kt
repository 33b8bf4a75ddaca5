/*
 * Returns a new LiveSdkHelperImpl whenever Axis asks this provider for ILiveSdkHelper.
 */
package com.dorvarex.girgir.blinddate

import tv.athena.core.axis.AxisProvider

class `ILiveSdkHelper$$AxisBinder`: AxisProvider<ILiveSdkHelper> {
    override fun buildAxisPoint(c: Class<ILiveSdkHelper>): ILiveSdkHelper {
        return LiveSdkHelperImpl()
    }
}
