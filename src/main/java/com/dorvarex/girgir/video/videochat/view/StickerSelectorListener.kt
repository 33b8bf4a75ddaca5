/*
 * Tells the sticker panel which sticker counts as the default and what a pick does, using
 * StickerCache to store the last shown sticker name and type. A picked sticker with a path is
 * applied through IVideoBeautyService and recorded in StickerCache. A pick without a usable path
 * makes it download the last recorded sticker by name.
 */
package com.dorvarex.girgir.video.videochat.view

import android.text.TextUtils
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.dorvarex.girgir.videobeauty.common.BeautyFile
import com.dorvarex.girgir.videobeauty.common.StickerSelector
import com.dorvarex.girgir.videobeauty.sticker.StickerCache
import tv.athena.core.axis.Axis

/**
 * <p> 贴纸选择回调
 */
class StickerSelectorListener : StickerSelector() {
    /**
     * Returns the first entry that matches both the cached type and the cached name. Returns null
     * when the list is empty or nothing matches.
     */
    override fun findDefault(beautyFiles: MutableList<BeautyFile>): BeautyFile? {
        beautyFiles.forEach {
            if (it.type == StickerCache.getDefaultType() && it.name == StickerCache.getLastShowStickerName()) {
                return it
            }
        }
        return null
    }

    override fun needSave2Local(): Boolean {
        return false
    }

    override fun getLastShowStickerName(): String {
        return StickerCache.getLastShowStickerName()
    }

    override fun recoverLastEnable(): Boolean {
        return false
    }


    override fun onSelected(sticker: BeautyFile?) {
        // A type -1 sticker enters this branch even with an empty path, but the path check below
        // then does nothing for it. A null sticker, or one with an empty path and another type,
        // goes to the download branch.
        if (
                (null != sticker && sticker.type == -1)
                || !TextUtils.isEmpty(sticker?.path)) {
            val path = sticker?.path ?: ""
            if (!TextUtils.isEmpty(path)) {
                Axis.getService(IVideoBeautyService::class.java)?.setStickerPath(path)
                // The sticker's name is stored as the last shown sticker name.
                StickerCache.saveLastShowStickerName(sticker?.name ?: "")
                StickerCache.saveLastShowType(sticker?.type ?: 0)
            }
        } else {
            Axis.getService(IVideoBeautyService::class.java)
                    ?.getStickerApi()
                    ?.downloadStickerFromName(StickerCache.getLastShowStickerName())
        }
    }

}
