/*
 * Forwards the reply to a recent-visitors tips request to an IDataCallback that is assigned after
 * construction. Delivered responses are split by their code: 0 reaches onDataLoaded, and any other
 * code reaches onDataNotAvailable with the server's message. A transport failure takes that same
 * path with its own failure code.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.GetRecentVisitorsTipsResp
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

internal class GetRecentVisitorsTipsCallback : ProtocolService.CallBack<GetRecentVisitorsTipsResp> {

    /**
     * Set after construction. While it is null, results are dropped, though KLog.i still receives
     * them.
     */
    var callback: IDataCallback<GetRecentVisitorsTipsResp>? = null

    override fun get(): GetRecentVisitorsTipsResp = GetRecentVisitorsTipsResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "getRecentVisitorsTips() onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
        // Transport failures and server rejections share onDataNotAvailable, so the callback can
        // tell them apart only by code and message.
        callback?.onDataNotAvailable(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: MessageResponse<GetRecentVisitorsTipsResp>) {
        val isSuccess = response.message.code == 0
        KLog.i(UserRepository.TAG, "getRecentVisitorsTips() ${if (isSuccess) "Success " else "onError"}code : ${response.message.code} -  ${response.message.message}]")

        val data: GetRecentVisitorsTipsResp = response.message
        // Example: code 0 calls onDataLoaded(data), while code 3 calls onDataNotAvailable(3,
        // data.message).
        if (data.code == 0) {
            callback?.onDataLoaded(data)
        } else {
            callback?.onDataNotAvailable(data.code, data.message)
        }
    }
}
