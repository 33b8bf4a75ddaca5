package com.dorvarex.girgir.abtest.api

/** The home tab the AB test opens first. */
enum class MainTab {
    ONLINE,
    ROOM_LIST
}
