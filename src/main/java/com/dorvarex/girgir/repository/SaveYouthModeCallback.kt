/*
 * Handles the reply to a save-youth-mode request by logging it and passing the outcome to an
 * optional IDataCallback. A code of 0 delivers the whole reply to onDataLoaded. A nonzero code or
 * a transport failure is reported through onDataNotAvailable. With a null callback, only the log
 * line remains.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class SaveYouthModeCallback(private val callback: IDataCallback<GirgirUser.SaveYouthModeResp>?) :
    ProtocolService.CallBack<GirgirUser.SaveYouthModeResp> {
    override fun get(): GirgirUser.SaveYouthModeResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.SaveYouthModeResp {
        return GirgirUser.SaveYouthModeResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(
            UserRepository.TAG,
            "saveYouthModeReq() onError" +
                    " [errorCode : " + errorCode.code + " - " + errorCode.message + "]" + ex
        )
        // The failure path forwards the ServiceFailResult's code and message unchanged.
        this@SaveYouthModeCallback.callback?.onDataNotAvailable(
            errorCode.code,
            errorCode.message
        )
    }

    override fun onMessageSuccess(response: MessageResponse<GirgirUser.SaveYouthModeResp>) {
        KLog.i(
            UserRepository.TAG,
            "saveYouthModeReq() " + (if (response.message.code== 0) "Success " else "onError")
                    + "code : " + response.message.code +
                    " -  " + response.message.message + ']'
        )
        // Inside run, code and message resolve to the reply's own fields, and this refers to the
        // reply rather than the callback object, which is why the callback is reached through a
        // labelled this.
        response.message.run {
            if (code == 0) {
                this@SaveYouthModeCallback.callback?.onDataLoaded(
                    this
                )
            }else  {
                this@SaveYouthModeCallback.callback?.onDataNotAvailable(
                    code,
                    message
                )
            }
        }
    }
}
