package com.dorvarex.girgir.home.data.config

/** Server app config of the 1v1 video match: [price] is the balance needed to start a match. */
data class TimeBalanceBean(val price: Int = 0)
