package com.dorvarex.girgir

import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.IRoomServiceApi
import tv.athena.core.axis.Axis
import tv.athena.live.api.broadcast.BroadcastComponent
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.link_mic.ILinkMicApi
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.live.api.videoarea.IVideoAreaComponentApi
import tv.athena.live.api.videoarea.VideoAreaComponent
import tv.athena.live.api.wath.IWatchComponentApi
import tv.athena.live.api.wath.MicInfoListener
import tv.athena.live.api.wath.WatchComponent

/**
 * Base of the room apis that ServiceHub holds: onCreate when added, onDestroy when cleared. The
 * companion reaches the live platform's components and the other apis of the room.
 */
abstract class RoomServiceApiBase : IRoomServiceApi {

    companion object {
        fun getBroadcastApi(): IBroadcastComponentApi? = BroadcastComponent

        fun getLinkMicApi(): ILinkMicApi? = Axis.getService(ILinkMicService::class.java)

        fun getVideoAreaApi(): IVideoAreaComponentApi? = VideoAreaComponent

        fun getWatchApi(): IWatchComponentApi? = WatchComponent

        fun addWatchListener(listener: MicInfoListener) {
            getWatchApi()?.addMicInfoListener(listener)
        }

        fun <T : IBaseApi> getService(clazz: Class<T>): T? = ServiceHub.getInstance().getService(clazz)
    }
}
