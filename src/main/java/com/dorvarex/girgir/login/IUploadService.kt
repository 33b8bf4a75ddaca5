package com.dorvarex.girgir.login

import com.dorvarex.girgir.commonresource.callback.IDataCallback

/**
 * 上传文件服务接口
 */
interface IUploadService {

    /**
     * 上传文件
     * @param photoUrl 文件路径
     * @param designPath 设计文件的路径
     * @param designFileName 设计文件名称
     * @param callback 上传之后的回调
     * @param isDeleteLocal 是否删除本地文件, 默认是删除
     */
    fun uploadFile(photoUrl: String, designPath: String? = "", designFileName: String? = "", callback: IDataCallback<String>, isDeleteLocal: Boolean? = true)

}
