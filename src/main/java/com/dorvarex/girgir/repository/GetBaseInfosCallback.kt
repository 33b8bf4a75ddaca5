package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * Relays a base-info request. With a null callback, both outcomes are dropped after the response
 * is read.
 */
class GetBaseInfosCallback(private val callback: IDataCallback<GirgirUser.GetBaseInfosResp>? ) :
    ProtocolService.CallBack<GirgirUser.GetBaseInfosResp> {
    /**
     * Each call builds a new, empty response. None is reused.
     */
    override fun get(): GirgirUser.GetBaseInfosResp {
        return newResponse()
    }

    fun newResponse(): GirgirUser.GetBaseInfosResp {
        return GirgirUser.GetBaseInfosResp()
    }

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        u16d4.ᛔ(
            UserRepository.TAG,
            "getBaseInfosReq onError" +
                    " [errorCode : " + errorCode.㲏() + " - " + errorCode.ᙒ() + "]" + ex
        )
        this@GetBaseInfosCallback.callback?.onDataNotAvailable(
            errorCode.㲏(),
            errorCode.ᙒ()
        )
    }

    override fun onMessageSuccess(response: u3518<GirgirUser.GetBaseInfosResp>) {
        u16d4.ᛔ(
            UserRepository.TAG , "getBaseInfosReq " + (if ((response.ᛔ() as GirgirUser.GetBaseInfosResp).code== 0) "Success " else "onError")
                    + "code : " + (response.ᛔ() as GirgirUser.GetBaseInfosResp).code +
                    " -  " + (response.ᛔ() as GirgirUser.GetBaseInfosResp).message + ']'
        )
        // Only code 0 counts as success. The full response goes to onDataLoaded.
        if ((response.ᛔ() as GirgirUser.GetBaseInfosResp).code == 0) {
            this@GetBaseInfosCallback.callback?.onDataLoaded(
                response.ᛔ()
            )
        }else  {
            // Server errors and transport failures share onDataNotAvailable, so a caller can tell
            // them apart only by the code.
            this@GetBaseInfosCallback.callback?.onDataNotAvailable(
                (response.ᛔ() as GirgirUser.GetBaseInfosResp).code,
                (response.ᛔ() as GirgirUser.GetBaseInfosResp).message
            )
        }
    }
}
