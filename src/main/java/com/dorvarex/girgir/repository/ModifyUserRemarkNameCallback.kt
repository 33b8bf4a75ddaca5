/*
 * Reports the result of a remark-name change to a required callback as a code and message pair, so
 * both outcomes arrive through one function.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.ModifyUserRemarkNameResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class ModifyUserRemarkNameCallback(private val callback: (Int, String?) -> Unit) : ProtocolService.CallBack<ModifyUserRemarkNameResp> {
    override fun get(): ModifyUserRemarkNameResp = ModifyUserRemarkNameResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "modifyUserRemarkName onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
        // A transport failure passes its failure code and message in the same shape as a server
        // reply.
        callback.invoke(errorCode.code, errorCode.message)
    }

    override fun onMessageSuccess(response: MessageResponse<ModifyUserRemarkNameResp>) {
        KLog.i(UserRepository.TAG, "modifyUserRemarkName ${response.message}")
        // The server's code and message pass through unchanged, and the callback decides what
        // counts as success.
        val code: Int = response.message.code
        val message: String? = response.message.message
        callback.invoke(code, message)
    }
}
