package com.dorvarex.girgir.orderreview

/** A video punishment of the user in a room: level 1 and 2 close it for the audience, 3 is a warning. */
data class VideoPunishNotice(val level: Int, val content: String)
