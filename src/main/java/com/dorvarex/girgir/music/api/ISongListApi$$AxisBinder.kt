package com.dorvarex.girgir.music.api

import tv.athena.core.axis.AxisProvider

/** The service is the one the hub registration (ISongListApi_ImplHelper) holds. */
class `ISongListApi$$AxisBinder`: AxisProvider<ISongListApi> {
    override fun buildAxisPoint(c: Class<ISongListApi>): ISongListApi {
        return ISongListApi_ImplHelper().instance as ISongListApi
    }
}
