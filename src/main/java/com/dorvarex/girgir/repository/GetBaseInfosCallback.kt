/*
 * Handles the reply to a base-infos request for ProtocolService by logging each outcome and
 * forwarding it to an optional IDataCallback. Transport failures and replies with a nonzero code
 * both end in onDataNotAvailable. Only a code of 0 reaches onDataLoaded, which gets the whole
 * reply. With a null callback, the outcome is only logged.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class GetBaseInfosCallback(private val callback: IDataCallback<GirgirUser.GetBaseInfosResp>? ) :
    ProtocolService.CallBack<GirgirUser.GetBaseInfosResp> {
    /**
     * Each call builds a new empty reply through newResponse, so no response instance is shared
     * between calls.
     */
    override fun get(): GirgirUser.GetBaseInfosResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.GetBaseInfosResp {
        return GirgirUser.GetBaseInfosResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(
            UserRepository.TAG,
            "getBaseInfosReq onError" +
                    " [errorCode : " + errorCode.code + " - " + errorCode.message + "]" + ex
        )
        // The ServiceFailResult's code and message are passed through unchanged, and the exception
        // appears only in the log.
        this@GetBaseInfosCallback.callback?.onDataNotAvailable(
            errorCode.code,
            errorCode.message
        )
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.GetBaseInfosResp>) {
        KLog.i(
            UserRepository.TAG , "getBaseInfosReq " + (if (response.message.code== 0) "Success " else "onError")
                    + "code : " + response.message.code +
                    " -  " + response.message.message + ']'
        )
        // Code 0 is the only success value. For example, a reply with code 3 goes to
        // onDataNotAvailable with 3 and the reply's own message.
        if (response.message.code == 0) {
            this@GetBaseInfosCallback.callback?.onDataLoaded(
                response.message
            )
        }else  {
            this@GetBaseInfosCallback.callback?.onDataNotAvailable(
                response.message.code,
                response.message.message
            )
        }
    }
}
