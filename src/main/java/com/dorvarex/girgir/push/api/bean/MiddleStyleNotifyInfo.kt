package com.dorvarex.girgir.push.api.bean

/** Push payload of the middle (template) style, whose in-app link is `yypushskiplink`. */
data class MiddleStyleNotifyInfo(var yypushskiplink: String? = null)
