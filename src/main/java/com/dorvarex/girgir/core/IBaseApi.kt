package com.dorvarex.girgir.core

/** A room api: a unit of room logic that a room's api manager creates, finds by class and destroys. */
interface IBaseApi {
    fun onCreate() {}

    fun onDestroy() {}
}
