package com.dorvarex.girgir.videobeauty.common

/** Sticker types; the reset type means no sticker chosen. */
object StickerType {
    const val RESET = -1
    const val NORMAL = 0

    fun getResetType(): Int = RESET
}
