/*
 * Handles the reply to a recent-visitors request by logging each outcome and handing it to the
 * IDataCallback held in the callback property. Unlike the constructor-supplied callbacks in this
 * package, the target is set after construction and is not nullable. Every outcome is therefore
 * delivered rather than silently dropped.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class GetRecentVisitorsCallback : ProtocolService.CallBack<GirgirUser.GetRecentVisitorsV2Resp> {
    /**
     * Must be assigned before onMessageFail or onMessageSuccess runs, because reading it while
     * unset throws UninitializedPropertyAccessException.
     */
    lateinit var callback: IDataCallback<GirgirUser.GetRecentVisitorsV2Resp>
    override fun get(): GirgirUser.GetRecentVisitorsV2Resp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.GetRecentVisitorsV2Resp {
        return GirgirUser.GetRecentVisitorsV2Resp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(
            UserRepository.TAG,
            "getRecentVisitorsReq onError" +
                    " [errorCode : " + errorCode.code + " - " + errorCode.message + "]" + ex
        )
        this@GetRecentVisitorsCallback.callback.onDataNotAvailable(
            errorCode.code,
            errorCode.message
        )
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.GetRecentVisitorsV2Resp>) {
        // This log line shows the visitor list in place of the reply message.
        KLog.i(
            UserRepository.TAG,
            "getRecentVisitorsReq " + (if (response.message.code== 0) "Success " else "onError")
                    + "code : " + response.message.code +
                    " -  " + response.message.userVisitors + ']'
        )
        // A code of 0 delivers the whole reply. Any other code reports that code together with the
        // reply's message.
        if (response.message.code == 0) {
            this@GetRecentVisitorsCallback.callback.onDataLoaded(
                response.message
            )
        } else {
            this@GetRecentVisitorsCallback.callback.onDataNotAvailable(
                response.message.code,
                response.message.message
            )

        }

    }
}
