package com.dorvarex.girgir.im.ui.mediapreview

import java.io.Serializable

/**
 * One page of [PreviewActivity]: [type] 0 is a picture (shown from [coverUrl], else [coverThumUrl]),
 * 1 a video played from [url] with [coverUrl] as its poster.
 */
data class MediaEntry(
    val type: Int,
    val coverThumUrl: String? = null,
    val url: String? = null,
    val coverUrl: String? = null
) : Serializable {
    val isVideo: Boolean
        get() = type == 1
}
