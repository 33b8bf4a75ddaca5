package com.duowan.voice.videochat.beauty

import com.duowan.voice.videochat.base.IDataSource

/** The sticker choice of the call. */
interface IStickerDS : IDataSource {
    fun showStickerDialog()
}
