package com.dorvarex.girgir

import com.dorvarex.girgir.core.IRoomServiceApi
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.link_mic.ILinkMicApi
import tv.athena.live.api.videoarea.IVideoAreaComponentApi
import tv.athena.live.base.manager.LiveRoomComponentManager

/** The live platform of a room: its component manager (enter/leave) and its components. */
interface ILiveMidPlatform : IRoomServiceApi {
    var livePlatformInited: Boolean

    val componentManager: LiveRoomComponentManager?

    val broadcastApi: IBroadcastComponentApi?

    val linkMicApi: ILinkMicApi?

    val adminApi: AdminApi?

    val videoAreaComponentApi: IVideoAreaComponentApi?
}

/** The one live platform, held by ServiceHub; its components are the live SDK's. */
class LiveMidPlatform : RoomServiceApiBase(), ILiveMidPlatform {
    override var livePlatformInited = false

    override val componentManager = LiveRoomComponentManager()

    override val broadcastApi: IBroadcastComponentApi? get() = getBroadcastApi()

    override val linkMicApi: ILinkMicApi? get() = getLinkMicApi()

    override val adminApi = AdminApi()

    override val videoAreaComponentApi: IVideoAreaComponentApi? get() = getVideoAreaApi()
}
