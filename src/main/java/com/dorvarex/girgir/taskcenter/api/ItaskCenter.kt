package com.dorvarex.girgir.taskcenter.api

/**
 * The task center (daily missions shown in the personal page).
 */
interface ItaskCenter {
    fun init()
}
