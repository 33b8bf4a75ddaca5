package com.dorvarex.girgir.im.config

/** The VIP privilege switches of the app config (key "vip_privilege_switch"): the chat menu's pin and invisible items. */
data class VipPrivilegeSwitch(
    val msgTopSwitch: Boolean = false,
    val invisibleSwitch: Boolean = false
)
