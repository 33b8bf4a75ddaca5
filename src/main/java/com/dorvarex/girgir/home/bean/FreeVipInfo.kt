package com.dorvarex.girgir.home.bean

/** The free-VIP award shown on the home screen: its text and picture. */
data class FreeVipInfo(val text: String, val imageUrl: String) {
    fun getIconUrl() = imageUrl

    fun getTips() = text
}
