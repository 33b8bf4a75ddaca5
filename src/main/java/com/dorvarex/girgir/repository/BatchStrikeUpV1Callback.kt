package com.dorvarex.girgir.repository

import com.girgir.proto.nano.FindYouUserPromote.BatchStrikeUpV1Resp
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

class BatchStrikeUpV1Callback(private val callback: IDataCallback?) : ProtocolService.CallBack<BatchStrikeUpV1Resp> {
    override fun get(): BatchStrikeUpV1Resp = BatchStrikeUpV1Resp()

    override fun onMessageFail(errorCode: ServiceFailResult<*>, ex: Exception?) {
        u16d4.ᛔ(UserRepository.TAG, "oneKeyAccostReq() onError [errorCode : ${errorCode.㲏()} - ${errorCode.ᙒ()}]$ex")
        callback?.onDataNotAvailable(errorCode.㲏(), errorCode.ᙒ())
    }

    override fun onMessageSuccess(response: u3518<BatchStrikeUpV1Resp>) {
        val isSuccess = response.ᛔ().code == 0
        u16d4.ᛔ(UserRepository.TAG, "oneKeyAccostReq() ${if (isSuccess) "Success " else "onError"}code : ${response.ᛔ().code} -  ${response.ᛔ().message}]")

        // onDataLoaded is called even for a nonzero code, unlike the other IDataCallback users, so
        // the receiver has to check the response code.
        callback?.onDataLoaded(response.ᛔ())
    }
}
