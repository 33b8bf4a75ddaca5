package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * Unlike the other callbacks, this one takes its callback as a lateinit property rather than a
 * constructor argument.
 */
class GetRecentVisitorsCallback : ProtocolService.CallBack<GirgirUser.GetRecentVisitorsV2Resp> {
    /**
     * Must be assigned before any response or failure arrives. Reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: IDataCallback<GirgirUser.GetRecentVisitorsV2Resp>
    override fun get(): GirgirUser.GetRecentVisitorsV2Resp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.GetRecentVisitorsV2Resp {
        return GirgirUser.GetRecentVisitorsV2Resp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        u16d4.ᛔ(
            UserRepository.TAG,
            "getRecentVisitorsReq onError" +
                    " [errorCode : " + errorCode.㲏() + " - " + errorCode.ᙒ() + "]" + ex
        )
        // There is no null check, so once assigned the callback is always notified.
        this@GetRecentVisitorsCallback.callback.onDataNotAvailable(
            errorCode.㲏(),
            errorCode.ᙒ()
        )
    }

    override fun onMessageSuccess(response: u3518<GirgirUser.GetRecentVisitorsV2Resp>) {
        u16d4.ᛔ(
            UserRepository.TAG,
            "getRecentVisitorsReq " + (if ((response.ᛔ() as GirgirUser.GetRecentVisitorsV2Resp).code== 0) "Success " else "onError")
                    + "code : " + (response.ᛔ() as GirgirUser.GetRecentVisitorsV2Resp).code +
                    " -  " + (response.ᛔ() as GirgirUser.GetRecentVisitorsV2Resp).userVisitors + ']'
        )
        // Only code 0 hands over the full response. Other codes report the server's code and
        // message.
        if ((response.ᛔ() as GirgirUser.GetRecentVisitorsV2Resp).code == 0) {
            this@GetRecentVisitorsCallback.callback.onDataLoaded(
                response.ᛔ()
            )
        } else {
            this@GetRecentVisitorsCallback.callback.onDataNotAvailable(
                (response.ᛔ() as GirgirUser.GetRecentVisitorsV2Resp).code,
                (response.ᛔ() as GirgirUser.GetRecentVisitorsV2Resp).message
            )

        }

    }
}
