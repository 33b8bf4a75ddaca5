package com.dorvarex.girgir.music.api

import tv.athena.core.axis.AxisProvider

/** The service is the one the hub registration (IMusicPlayApi_ImplHelper) holds. */
class `IMusicPlayApi$$AxisBinder`: AxisProvider<IMusicPlayApi> {
    override fun buildAxisPoint(c: Class<IMusicPlayApi>): IMusicPlayApi {
        return IMusicPlayApi_ImplHelper().instance as IMusicPlayApi
    }
}
