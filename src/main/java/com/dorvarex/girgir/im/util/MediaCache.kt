package com.dorvarex.girgir.im.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.dorvarex.girgir.framework.util.VideoUtil
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * Keeps a copy of the media a chat message sends in the app's cache (im_media/), so the message still shows it
 * when the picked file goes away: the info's local paths point at the copy and its missing sizes are filled in.
 */
object MediaCache {
    private const val TAG = "MediaCache"

    private val dir: File
        get() = File(RuntimeInfo.sAppContext.cacheDir, "im_media").apply { mkdirs() }

    /** Copies the picture; returns [info] pointing at the copy, or null when it cannot be read. */
    suspend fun cacheImage(info: ImageInfo): ImageInfo? = withContext(Dispatchers.IO) {
        val copy = copy(info.originPath ?: info.thumbPath, "jpg") ?: return@withContext null
        if (info.width <= 0 || info.height <= 0) {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(copy.path, bounds)
            info.width = bounds.outWidth
            info.height = bounds.outHeight
        }
        info.originPath = copy.path
        info.thumbPath = copy.path
        info
    }

    /** Copies the video and saves its first frame as the cover; returns [info] pointing at both, or null when it cannot be read. */
    suspend fun cacheVideo(info: VideoInfo): VideoInfo? = withContext(Dispatchers.IO) {
        val copy = copy(info.videoPath, "mp4") ?: return@withContext null
        info.videoPath = copy.path
        if (info.coverPath.isNullOrEmpty()) info.coverPath = coverOf(copy.path) ?: ""
        VideoUtil.getVideoMeta(copy.path)?.let {
            val turned = it.rotation == 90 || it.rotation == 270
            info.videoWidth = if (turned) it.height else it.width
            info.videoHeight = if (turned) it.width else it.height
        }
        info
    }

    /** Saves the first frame of the video at [videoPath] as a JPEG in the cache; its path, or null when there is none. */
    internal fun coverOf(videoPath: String?): String? {
        if (videoPath.isNullOrEmpty()) return null
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            val frame = retriever.getFrameAtTime(0) ?: return null
            val file = File(dir, UUID.randomUUID().toString() + ".jpg")
            file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            file.path
        } catch (e: Exception) {
            KLog.e(TAG, "coverOf $videoPath failed", e)
            null
        } finally {
            runCatching { retriever.release() }
        }
    }

    /** Copies a file path or content uri into the cache. */
    private fun copy(source: String?, ext: String): File? {
        if (source.isNullOrEmpty()) return null
        return try {
            val input = if (source.startsWith("content:") || source.startsWith("file:")) {
                RuntimeInfo.sAppContext.contentResolver.openInputStream(Uri.parse(source))
            } else {
                File(source).inputStream()
            } ?: return null
            val file = File(dir, UUID.randomUUID().toString() + "." + ext)
            input.use { inp -> file.outputStream().use { inp.copyTo(it) } }
            file
        } catch (e: Exception) {
            KLog.e(TAG, "copy $source failed", e)
            null
        }
    }
}
