package com.dorvarex.girgir.videobeauty

/**
 * Beauty and sticker effects of the local video.
 */
interface IVideoBeautyService {
    /** Resets the effect to the default: no sticker. */
    fun init()

    /** The sticker file applied to the local video, or null for none. */
    fun setStickerPath(path: String?)

    fun getStickerApi(): IStickerApi?

    fun getBeautyApi(): IBeautyApi?

    /** Applies the chosen sticker to the local video once its preview has started. */
    fun setEffectRenderLocalDataWhenStartPreview()
}
