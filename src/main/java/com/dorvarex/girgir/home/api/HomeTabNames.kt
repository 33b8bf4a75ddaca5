package com.dorvarex.girgir.home.api

/** Names of the bottom tabs of MainActivity, as passed to IHomeService.toHome(toTabName = ...). */
object HomeTabNames {
    fun home() = "home"

    fun live() = "live"

    fun dynamic() = "dynamic"

    fun message() = "message"

    fun mine() = "mine"

    /** The IM tab is the message tab. */
    fun getImTabName() = message()
}
