package com.dorvarex.girgir.home.bean

/** Home config from the server: the room tabs, the room types and the optional entrance. */
data class ConfigInfo(val tabTypes: List<Int>, val roomTypes: List<Int>, val entranceInfo: EntranceInfo?)

/** An entrance icon on the home screen and the link it opens. */
data class EntranceInfo(val iconUrl: String, val skipUrl: String)
