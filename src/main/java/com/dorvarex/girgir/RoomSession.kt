package com.dorvarex.girgir

import com.dorvarex.girgir.core.IBaseApi
import tv.athena.live.api.broadcast.IBroadcastComponentApi

/** The room the user is in, seen through the live platform that ServiceHub holds. */
class RoomSession private constructor() {

    companion object {
        private val session by lazy { RoomSession() }

        fun current(): RoomSession = session
    }

    val broadcastComponentApi: IBroadcastComponentApi?
        get() = ServiceHub.getInstance().getService(ILiveMidPlatform::class.java)?.broadcastApi

    fun <T : IBaseApi> getService(clazz: Class<T>): T? = ServiceHub.getInstance().getService(clazz)
}
