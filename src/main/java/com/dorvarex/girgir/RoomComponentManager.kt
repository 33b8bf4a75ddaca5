package com.dorvarex.girgir

import com.dorvarex.girgir.core.IBaseApi

/** The components of the current live room; they are the room apis that ServiceHub holds. */
class RoomComponentManager private constructor() {
    companion object {
        val instance: RoomComponentManager by lazy { RoomComponentManager() }
    }

    fun <T : IBaseApi> getComponent(clazz: Class<T>): T? = ServiceHub.getInstance().getService(clazz)
}
