package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.GetRecentVisitorsTipsResp
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

internal class GetRecentVisitorsTipsCallback : ProtocolService.CallBack<GetRecentVisitorsTipsResp> {

    /**
     * Set after construction. While it is null, results are dropped, though u16d4.ᛔ still receives
     * them.
     */
    var callback: IDataCallback? = null

    override fun get(): GetRecentVisitorsTipsResp = GetRecentVisitorsTipsResp()

    override fun onMessageFail(errorCode: ServiceFailResult<*>, ex: Exception?) {
        u16d4.ᛔ(UserRepository.TAG, "getRecentVisitorsTips() onError [errorCode : ${errorCode.㲏()} - ${errorCode.ᙒ()}]$ex")
        // A transport failure passes the service error code and text.
        callback?.onDataNotAvailable(errorCode.㲏(), errorCode.ᙒ())
    }

    override fun onMessageSuccess(response: u3518<GetRecentVisitorsTipsResp>) {
        val isSuccess = response.ᛔ().code == 0
        u16d4.ᛔ(UserRepository.TAG, "getRecentVisitorsTips() ${if (isSuccess) "Success " else "onError"}code : ${response.ᛔ().code} -  ${response.ᛔ().message}]")

        val data: GetRecentVisitorsTipsResp = response.ᛔ()
        // Only code 0 counts as loaded. A nonzero code goes to onDataNotAvailable with the
        // response's own code and message, so both failure kinds share one path.
        if (data.code == 0) {
            callback?.onDataLoaded(data)
        } else {
            callback?.onDataNotAvailable(data.code, data.message)
        }
    }
}
