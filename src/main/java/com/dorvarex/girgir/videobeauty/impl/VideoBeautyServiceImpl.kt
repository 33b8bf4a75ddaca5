package com.dorvarex.girgir.videobeauty.impl

import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import tv.athena.klog.api.KLog

/**
 * Holds the sticker chosen for the local video.
 */
object VideoBeautyServiceImpl : IVideoBeautyService {
    var stickerPath: String? = null
        private set

    override fun init() {
        stickerPath = null
        KLog.i("VideoBeautyService", "init default sticker")
    }

    override fun setStickerPath(path: String?) {
        KLog.i("VideoBeautyService", "setStickerPath $path")
        stickerPath = path
    }
}
