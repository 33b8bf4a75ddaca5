package com.dorvarex.girgir.push.api.bean

/** Push payload whose in-app link is `skiplink`. */
data class NotifyInfo(var skiplink: String? = null)
