/*
 * Declares the sticker and beauty entry points of the local video. The extension property reaches
 * the sticker side through IVideoBeautyService.
 */
package com.dorvarex.girgir.videobeauty

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.videobeauty.common.StickerSelector

/** Sticker choice of the local video. */
interface IStickerApi {
    fun setStickerSelector(activity: FragmentActivity, selector: StickerSelector)

    fun removeStickerSelector()

    fun emptyChosenSticker()

    fun showStickerFragment(context: Context)

    fun downloadStickerFromName(name: String)
}

/** Beauty settings of the local video. */
interface IBeautyApi {
    fun showBeautyFragment(context: Context)
}

/**
 * Null when the service gives no sticker API.
 */
val IVideoBeautyService.stickerApi: IStickerApi? get() = getStickerApi()
