/*
 * Registry contract for room service APIs: built from a list, extended one at a time, looked up by
 * interface class (possibly null), and cleared.
 */
package com.dorvarex.girgir

import com.dorvarex.girgir.core.IRoomServiceApi

/**
 * 业务api管理类
 */
interface IRoomServiceMngr {

    fun clear()

    fun <T: RoomServiceApiBase> onCreate(targetApiMap: List<T>)

    fun addApi(api: RoomServiceApiBase): IRoomServiceMngr

    fun <T: IRoomServiceApi> getApi(apiClass: Class<T>): T?

    fun getApis(): List<RoomServiceApiBase>
}
