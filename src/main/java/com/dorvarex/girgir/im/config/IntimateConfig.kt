package com.dorvarex.girgir.im.config

/** The intimacy settings of the app config (key "intimacy"): the texts shown for intimacy. */
data class IntimateConfig(
    val intimacyContent: String = "",
    val missYouHelpTips: String = ""
)
