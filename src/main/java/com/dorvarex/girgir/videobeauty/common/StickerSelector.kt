package com.dorvarex.girgir.videobeauty.common

/** Decides which sticker a page starts with and receives the user's choice. */
abstract class StickerSelector {
    abstract fun findDefault(beautyFiles: MutableList<BeautyFile>): BeautyFile?

    abstract fun needSave2Local(): Boolean

    abstract fun getLastShowStickerName(): String

    abstract fun recoverLastEnable(): Boolean

    abstract fun onSelected(sticker: BeautyFile?)
}
