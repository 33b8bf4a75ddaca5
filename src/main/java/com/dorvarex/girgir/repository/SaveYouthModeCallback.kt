package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * Relays a youth-mode save. A null callback drops the outcome.
 */
class SaveYouthModeCallback(private val callback: IDataCallback<GirgirUser.SaveYouthModeResp>?) :
    ProtocolService.CallBack<GirgirUser.SaveYouthModeResp> {
    override fun get(): GirgirUser.SaveYouthModeResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.SaveYouthModeResp {
        return GirgirUser.SaveYouthModeResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        u16d4.ᛔ(
            UserRepository.TAG,
            "saveYouthModeReq() onError" +
                    " [errorCode : " + errorCode.㲏() + " - " + errorCode.ᙒ() + "]" + ex
        )
        // Transport failures carry errorCode's values, not a response code.
        this@SaveYouthModeCallback.callback?.onDataNotAvailable(
            errorCode.㲏(),
            errorCode.ᙒ()
        )
    }

    override fun onMessageSuccess(response: u3518<GirgirUser.SaveYouthModeResp>) {
        u16d4.ᛔ(
            UserRepository.TAG,
            "saveYouthModeReq() " + (if ((response.ᛔ() as GirgirUser.SaveYouthModeResp).code== 0) "Success " else "onError")
                    + "code : " + (response.ᛔ() as GirgirUser.SaveYouthModeResp).code +
                    " -  " + (response.ᛔ() as GirgirUser.SaveYouthModeResp).message + ']'
        )
        (response.ᛔ() as GirgirUser.SaveYouthModeResp).run {
            // Inside run, code, message and this refer to the response. The qualified label is
            // needed to reach the callback field.
            if (code == 0) {
                // The callback receives the response object itself, not only its code.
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
