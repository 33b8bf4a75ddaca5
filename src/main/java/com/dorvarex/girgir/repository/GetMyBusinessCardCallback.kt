/*
 * Delivers the reply to a request for the current user's business card to an optional callback. It
 * passes null when the request fails and the response object otherwise.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.GetMyBusinessCardResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

internal class GetMyBusinessCardCallback(val callback: ((GetMyBusinessCardResp?) -> Unit)?) : ProtocolService.CallBack<GetMyBusinessCardResp> {

    override fun get(): GetMyBusinessCardResp = GetMyBusinessCardResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.e(UserRepository.TAG, "fetchProfileCardInfo() onMessageFail: ", ex)
        // Null stands for failure, so the callback must handle it before it reads any fields.
        callback?.invoke(null)
    }

    override fun onMessageSuccess(response: MessageResponse<GetMyBusinessCardResp>) {
        val operateResp = response.message
        KLog.i(UserRepository.TAG, "fetchProfileCardInfo() onMessageSuccess message: $operateResp")
        // Passed on as received with no check of its contents, so a rejected response still
        // arrives non-null.
        callback?.invoke(response.message)
    }
}
