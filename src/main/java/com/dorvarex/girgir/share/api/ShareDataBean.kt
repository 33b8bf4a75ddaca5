package com.dorvarex.girgir.share.api

/** The SHARE_DATA app config: the share link and the share title per language. */
class ShareDataBean(val sharelinkurl: String = "", val multilaunage: Map<String, String> = emptyMap())
