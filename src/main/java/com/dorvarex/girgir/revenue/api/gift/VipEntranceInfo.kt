package com.dorvarex.girgir.revenue.api.gift

/** A member's entrance effect: the SVGA movie, and the name, avatar and entrance text drawn into it. */
data class VipEntranceInfo(
    val entranceEffectsUrl: String?,
    val entranceEffectTextColor: String,
    val userName: String,
    val entranceText: String,
    val avatar: String
)
