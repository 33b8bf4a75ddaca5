// Stand-in for the duowan app-update SDK (com.duowan.appupdatelib): listener of an update package download.
package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

interface IFileDownloadListener {
    fun onStart()
    fun onCompleted(file: File, updateEntity: UpdateEntity)
    fun onError(throwable: Throwable)
    fun onProgress(progress: Long, total: Long)
}
