package com.dorvarex.girgir.home.event

/** A punish notice to show to the user on the main screen. */
data class PunishNoticeEvent(val content: String)
