package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirRevenue.CheckUserIsPresidentResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * The callback is nullable, so the request may be sent without anyone awaiting the result.
 */
internal class CheckUserIsPresidentCallback(val callback: ((Boolean) -> Unit)?) :
        ProtocolService.CallBack<CheckUserIsPresidentResp> {
    override fun get(): CheckUserIsPresidentResp = CheckUserIsPresidentResp()

    override fun onMessageFail(errorCode: ServiceFailResult<*>, ex: Exception?) {
        u16d4.ᛔ(UserRepository.TAG, "checkUserIsPresident onError [errorCode : ${errorCode.㲏()} - ${errorCode.ᙒ()}]$ex")
        // A transport failure is reported as false, so callers cannot tell it apart from a
        // confirmed non-president.
        callback?.invoke(false)
    }

    override fun onMessageSuccess(response: u3518<CheckUserIsPresidentResp>) {
        u16d4.ᛔ(UserRepository.TAG, "checkUserIsPresident ${response.ᛔ().isPresident}")
        // The response code is not checked; isPresident is forwarded whatever code came back.
        callback?.invoke(response.ᛔ().isPresident)
    }
}
