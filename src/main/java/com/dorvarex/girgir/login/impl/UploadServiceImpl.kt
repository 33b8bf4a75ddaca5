package com.dorvarex.girgir.login.impl

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.login.IUploadService
import java.io.File
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * Stores a file under the app's upload folder (designPath/designFileName when given) and answers
 * with its file:// address.
 */
@ServiceRegister(serviceInterface = IUploadService::class)
class UploadServiceImpl : IUploadService {

    override fun uploadFile(photoUrl: String, designPath: String?, designFileName: String?, callback: IDataCallback<String>, isDeleteLocal: Boolean?) {
        val source = File(photoUrl)
        if (!source.isFile) {
            callback.onDataNotAvailable(-1, "file not found: $photoUrl")
            return
        }
        try {
            val dir = File(RuntimeInfo.sAppContext.filesDir, "upload/" + (designPath ?: "").trim('/'))
            dir.mkdirs()
            val target = File(dir, if (designFileName.isNullOrEmpty()) source.name else designFileName)
            source.copyTo(target, overwrite = true)
            if (isDeleteLocal != false) source.delete()
            callback.onDataLoaded(target.toURI().toString())
        } catch (e: Exception) {
            KLog.e("UploadServiceImpl", "uploadFile failed", e)
            callback.onDataNotAvailable(-2, e.message ?: "upload failed")
        }
    }
}
