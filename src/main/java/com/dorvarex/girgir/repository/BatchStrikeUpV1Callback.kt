/*
 * Handles the reply to a batch strike-up request for ProtocolService and hands it to an optional
 * IDataCallback. get() supplies an empty BatchStrikeUpV1Resp for the response to be read into. A
 * transport failure goes to onDataNotAvailable with the failure code and message. Any delivered
 * response goes to onDataLoaded.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.FindYouUserPromote.BatchStrikeUpV1Resp
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class BatchStrikeUpV1Callback(private val callback: IDataCallback<BatchStrikeUpV1Resp>?) : ProtocolService.CallBack<BatchStrikeUpV1Resp> {
    override fun get(): BatchStrikeUpV1Resp = BatchStrikeUpV1Resp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "oneKeyAccostReq() onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
        callback?.onDataNotAvailable(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: MessageResponse<BatchStrikeUpV1Resp>) {
        // The code only chooses the log wording; a nonzero code is still passed to onDataLoaded
        // below, so the callback has to check it.
        val isSuccess = response.message.code == 0
        KLog.i(UserRepository.TAG, "oneKeyAccostReq() ${if (isSuccess) "Success " else "onError"}code : ${response.message.code} -  ${response.message.message}]")

        callback?.onDataLoaded(response.message)
    }
}
