/*
 * Handles the reply to saving an index-show setting. A response with code 0 reaches onDataLoaded
 * and then calls UserRepository.updateIndexShow. A nonzero code or a transport failure reaches
 * onDataNotAvailable, and updateIndexShow is not called.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.SaveIndexShowResp
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

/**
 * index is the value that was sent. Only 1 becomes true in updateIndexShow, so 0 or any other
 * number becomes false.
 */
class SaveIndexShowCallback(private val callback: IDataCallback<SaveIndexShowResp>?, val index: Int) : ProtocolService.CallBack<SaveIndexShowResp> {
    override fun get(): SaveIndexShowResp = SaveIndexShowResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "saveIndexShow() onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
        callback?.onDataNotAvailable(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: MessageResponse<SaveIndexShowResp>) {
        val isSuccess = response.message.code == 0
        KLog.i(UserRepository.TAG, "saveIndexShow() ${if (isSuccess) "Success " else "onError"}code : ${response.message.code} -  ${response.message.message}]")

        val data: SaveIndexShowResp = response.message
        if (data.code == 0) {
            callback?.onDataLoaded(data)
            // This runs even when callback is null, since only the callback calls are null-safe.
            UserRepository.updateIndexShow(index == 1)
        } else {
            callback?.onDataNotAvailable(data.code, data.message)
        }
    }
}
