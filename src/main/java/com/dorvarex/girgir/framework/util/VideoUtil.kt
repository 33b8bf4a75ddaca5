package com.dorvarex.girgir.framework.util

import android.media.MediaMetadataRetriever
import tv.athena.klog.api.KLog

/** Video file helpers. */
object VideoUtil {

    /** A video's stored frame size and the rotation (degrees) it is shown with. */
    class VideoMeta(val rotation: Int, val width: Int, val height: Int)

    /** The metadata of the video at [path], or null when it cannot be read. */
    fun getVideoMeta(path: String?): VideoMeta? {
        if (path.isNullOrEmpty()) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            fun int(key: Int) = retriever.extractMetadata(key)?.toIntOrNull()
            val width = int(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ?: return null
            val height = int(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) ?: return null
            VideoMeta(int(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: 0, width, height)
        } catch (e: Exception) {
            KLog.e("VideoUtil", "getVideoMeta $path failed", e)
            null
        } finally {
            runCatching { retriever.release() }
        }
    }
}
