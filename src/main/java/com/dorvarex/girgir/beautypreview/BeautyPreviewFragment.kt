package com.dorvarex.girgir.beautypreview

import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.videobeauty.impl.VideoBeautyServiceImpl
import tv.athena.klog.api.KLog

/** The beauty preview: shows the local video with the chosen effect applied. */
object BeautyPreviewFragment {
    fun open() {
        KLog.i("BeautyPreviewFragment", "open on ${AppContextHolder.getTopActivity()}")
        VideoBeautyServiceImpl.setEffectRenderLocalDataWhenStartPreview()
    }
}
