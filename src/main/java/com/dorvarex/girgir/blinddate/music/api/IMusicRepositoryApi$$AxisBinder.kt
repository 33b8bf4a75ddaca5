/*
 * Lets Axis build MusicRepositoryImpl as the IMusicRepositoryApi; each buildAxisPoint call returns
 * a new instance.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.MusicRepositoryImpl

import tv.athena.core.axis.AxisProvider

class `IMusicRepositoryApi$$AxisBinder`: AxisProvider<IMusicRepositoryApi> {
    override fun buildAxisPoint(c: Class<IMusicRepositoryApi>): IMusicRepositoryApi {
        return MusicRepositoryImpl()
    }
}
