package com.dorvarex.girgir.im.config

/** The intimate list settings of the app config (key "intimacy_list_config"): the intimacy a session needs to be listed. */
data class IntimateListConfig(
    val intimacyNeedShowValueMale: Int = 2,
    val intimacyNeedShowValueFemale: Int = 15
)
