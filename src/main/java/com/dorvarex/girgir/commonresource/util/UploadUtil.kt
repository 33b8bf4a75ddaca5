package com.dorvarex.girgir.commonresource.util

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.IUploadService
import java.io.File
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * Uploads data held in memory (e.g. a captured camera frame): writes it to a cache file and hands that to the
 * upload service, which answers with the uploaded file's address.
 */
class UploadUtil private constructor() {

    companion object {
        private const val TAG = "UploadUtil"
        private val instance = UploadUtil()

        @JvmStatic
        fun get(): UploadUtil = instance
    }

    interface UploadCallBack {
        fun onSuccess(url: String?)

        fun onFail()
    }

    fun uploadData(data: ByteArray, callback: UploadCallBack) {
        val service = Axis.getService(IUploadService::class.java)
        val file = try {
            File.createTempFile("upload_", ".jpg", RuntimeInfo.sAppContext.cacheDir).apply { writeBytes(data) }
        } catch (e: Exception) {
            KLog.e(TAG, "uploadData write failed", e)
            null
        }
        if (service == null || file == null) {
            callback.onFail()
            return
        }
        service.uploadFile(file.absolutePath, "data", "", object : IDataCallback<String> {
            override fun onDataLoaded(result: String) = callback.onSuccess(result)

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.i(TAG, "uploadData failed $errorCode $desc")
                callback.onFail()
            }
        })
    }
}
