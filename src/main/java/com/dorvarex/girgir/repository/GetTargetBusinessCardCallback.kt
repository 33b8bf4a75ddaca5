/*
 * Delivers the reply to a request for another user's business card to an optional callback. It
 * passes null on failure and the response object on success.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.GetTargetBusinessCardResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

internal class GetTargetBusinessCardCallback(val callback: ((GetTargetBusinessCardResp?) -> Unit)?) : ProtocolService.CallBack<GetTargetBusinessCardResp> {

    override fun get(): GetTargetBusinessCardResp = GetTargetBusinessCardResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        // The log text names fetchProfileCardInfo, which is the same text
        // GetMyBusinessCardCallback uses, so these log lines alone don't show which request
        // failed.
        KLog.e(UserRepository.TAG, "fetchProfileCardInfo() onMessageFail: ", ex)
        callback?.invoke(null)
    }

    override fun onMessageSuccess(response: MessageResponse<GetTargetBusinessCardResp>) {
        val operateResp = response.message
        KLog.i(UserRepository.TAG, "fetchProfileCardInfo() onMessageSuccess message: $operateResp")
        // The response is handed over without any inspection.
        callback?.invoke(response.message)
    }
}
