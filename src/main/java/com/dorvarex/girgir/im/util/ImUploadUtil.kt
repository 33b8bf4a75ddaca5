package com.dorvarex.girgir.im.util

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.login.IUploadService
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/**
 * Uploads the media of IM messages and topic templates through the app's upload service (the local files stay);
 * each call answers a copy of the info with the uploaded addresses, or null when an upload fails.
 */
object ImUploadUtil {
    private const val TAG = "ImUploadUtil"

    /** The uploaded address of the file at [path], or null. */
    private suspend fun upload(path: String?, folder: String): String? = withContext(Dispatchers.IO) {
        val service = Axis.getService(IUploadService::class.java)
        if (path.isNullOrEmpty() || service == null) return@withContext null
        suspendCancellableCoroutine { cont ->
            service.uploadFile(path, "im/$folder", "", object : IDataCallback<String> {
                override fun onDataLoaded(result: String) = cont.resume(result)

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.e(TAG, "upload $path failed $errorCode $desc")
                    cont.resume(null)
                }
            }, false)
        }
    }

    /** The clip with url set to its uploaded address. */
    suspend fun uploadImAudio(info: AudioInfo): AudioInfo? = upload(info.url, "audio")?.let { info.copy(url = it) }

    /** The picture with originUrl and thumbUrl set to its uploaded address. */
    suspend fun uploadImPicV1(info: ImageInfo): ImageInfo? {
        val url = upload(info.originPath ?: info.thumbPath, "pic") ?: return null
        return info.copy(originUrl = url).apply { thumbUrl = url }
    }

    /** The video with videoUrl set, and coverUrl/coverThumbUrl when it has a cover (its first frame when none is given). */
    suspend fun uploadImVideo(info: VideoInfo): VideoInfo? {
        val videoUrl = upload(info.videoPath, "video") ?: return null
        val cover = info.coverPath.takeUnless { it.isNullOrEmpty() } ?: withContext(Dispatchers.IO) { MediaCache.coverOf(info.videoPath) }
        val coverUrl = upload(cover, "cover")
        return info.copy(videoUrl = videoUrl).apply {
            this.coverUrl = coverUrl ?: ""
            coverThumbUrl = coverUrl ?: ""
        }
    }
}
