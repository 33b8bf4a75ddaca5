/*
 * Handles the reply to a save-visitor request by logging it and forwarding it to an optional
 * IDataCallback. Code 0 delivers the full reply to onDataLoaded. A nonzero code or a transport
 * failure goes to onDataNotAvailable with the matching code and message. A null callback means the
 * outcome is only logged.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class SaveVisitorCallback(private val callback: IDataCallback<GirgirUser.SaveVisitorResp>?) :
    ProtocolService.CallBack<GirgirUser.SaveVisitorResp> {
    /**
     * Returns a fresh empty reply on every call, built by newResponse.
     */
    override fun get(): GirgirUser.SaveVisitorResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.SaveVisitorResp {
        return GirgirUser.SaveVisitorResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(
            UserRepository.TAG,
            "saveVisitorReq onError" +
                    " [errorCode : " + errorCode.code + " - " + errorCode.message + "]" + ex
        )
        // On a transport failure, the ServiceFailResult's fields are forwarded and the exception
        // is only logged.
        this@SaveVisitorCallback.callback?.onDataNotAvailable(
            errorCode.code,
            errorCode.message
        )
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.SaveVisitorResp>) {
        KLog.i(
            UserRepository.TAG , "saveVisitorReq " + (if (response.message.code== 0) "Success " else "onError")
                    + "code : " + response.message.code +
                    " -  " + response.message.message + ']'
        )
        // For example, code 0 yields onDataLoaded with the reply, while code 5 yields
        // onDataNotAvailable with 5 and the reply's message.
        if (response.message.code == 0) {
            this@SaveVisitorCallback.callback?.onDataLoaded(response.message)
        } else {
            this@SaveVisitorCallback.callback?.onDataNotAvailable(
                response.message.code,
                response.message.message
            )
        }
    }

}
