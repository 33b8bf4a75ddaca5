/*
 * Lets Axis build MusicApiImpl as the IMusicApi; each buildAxisPoint call returns a new instance.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.MusicApiImpl

import tv.athena.core.axis.AxisProvider

class `IMusicApi$$AxisBinder`: AxisProvider<IMusicApi> {
    override fun buildAxisPoint(c: Class<IMusicApi>): IMusicApi {
        return MusicApiImpl()
    }
}
