/*
 * Gives the Axis service lookup a new FollowServiceImpl as the IFollowService each time
 * buildAxisPoint is called.
 */
package com.dorvarex.girgir.profile.api

import com.dorvarex.girgir.profile.impl.FollowServiceImpl
import tv.athena.core.axis.AxisProvider

class `IFollowService$$AxisBinder` : AxisProvider<IFollowService> {
    override fun buildAxisPoint(c: Class<IFollowService>): IFollowService = FollowServiceImpl()
}
