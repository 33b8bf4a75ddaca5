/*
 * Remembers the last sticker name in memory and in BeautySettings, whose path key holds the name.
 */
package com.dorvarex.girgir.videobeauty.sticker

import com.dorvarex.girgir.videobeauty.common.StickerType
import com.dorvarex.girgir.videobeauty.settings.BeautySettings

/** The last sticker shown in a call, restored on the next one. */
object StickerCache {
    private var lastShowStickerName: String? = null

    /**
     * A stored RESET reads as NORMAL, so -1 gives 0. Any other stored type is returned as it is.
     */
    fun getDefaultType(): Int = BeautySettings.getStickerType().takeIf { it != StickerType.RESET } ?: StickerType.NORMAL

    fun getLastShowStickerName(): String = lastShowStickerName ?: BeautySettings.getStickerPath()

    fun saveLastShowStickerName(name: String) {
        lastShowStickerName = name
        BeautySettings.setStickerPath(name)
    }

    fun saveLastShowType(type: Int) = BeautySettings.setStickerType(type)
}
