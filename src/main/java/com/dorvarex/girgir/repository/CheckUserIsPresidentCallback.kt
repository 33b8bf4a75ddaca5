/*
 * Turns the reply to a president check into a single Boolean for an optional callback. A failed
 * request reports false, and a delivered response reports its isPresident field.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirRevenue.CheckUserIsPresidentResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

internal class CheckUserIsPresidentCallback(val callback: ((Boolean) -> Unit)?) :
        ProtocolService.CallBack<CheckUserIsPresidentResp> {
    override fun get(): CheckUserIsPresidentResp = CheckUserIsPresidentResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "checkUserIsPresident onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
        // Failure is reported as false, so the callback cannot tell a failed request from a user
        // who is not president.
        callback?.invoke(false)
    }

    override fun onMessageSuccess(response: MessageResponse<CheckUserIsPresidentResp>) {
        KLog.i(UserRepository.TAG, "checkUserIsPresident ${response.message.isPresident}")
        // The response code is not checked here; isPresident is passed on as received.
        callback?.invoke(response.message.isPresident)
    }
}
