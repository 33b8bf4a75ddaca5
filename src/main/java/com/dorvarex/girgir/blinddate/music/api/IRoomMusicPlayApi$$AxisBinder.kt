/*
 * Lets Axis build RoomMusicPlayApiImpl as the IRoomMusicPlayApi; each buildAxisPoint call returns
 * a new instance.
 */
package com.dorvarex.girgir.blinddate.music.api

import com.dorvarex.girgir.music.provider.RoomMusicPlayApiImpl

import tv.athena.core.axis.AxisProvider

class `IRoomMusicPlayApi$$AxisBinder`: AxisProvider<IRoomMusicPlayApi> {
    override fun buildAxisPoint(c: Class<IRoomMusicPlayApi>): IRoomMusicPlayApi {
        return RoomMusicPlayApiImpl()
    }
}
