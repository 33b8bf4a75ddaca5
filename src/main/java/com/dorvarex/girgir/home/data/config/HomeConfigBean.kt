package com.dorvarex.girgir.home.data.config

/** The "home" entry of the server app config (AppConfigKey.HOME), read with Gson. */
data class HomeConfigBean(
    val startIndex: Int = 0,
    val showDynamicFunc: Int = 0,
    val showLiveTab: Int = 0,
    val screenProtection: Int = 0
)
