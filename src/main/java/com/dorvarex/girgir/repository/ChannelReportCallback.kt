/*
 * Receives the outcome of a channel report request sent through ProtocolService and records it in
 * the log under UserRepository.TAG.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.ChannelReportResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

/**
 * Nothing is forwarded to a caller. Either outcome only goes to KLog.i.
 */
internal class ChannelReportCallback : ProtocolService.CallBack<ChannelReportResp> {
    /**
     * Supplies the empty ChannelReportResp that the response is read into.
     */
    override fun get(): ChannelReportResp = ChannelReportResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "sendChannelReportInfo() onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
    }

    override fun onMessageSuccess(response: MessageResponse<ChannelReportResp>) {
        // A code of 0 counts as success; the flag only changes the wording of the log line, and
        // the code and message are logged either way.
        val isSuccess = response.message.code == 0
        KLog.i(UserRepository.TAG, "sendChannelReportInfo() ${if (isSuccess) "Success " else "onError"}code : ${response.message.code} -  ${response.message.message}]")
    }
}
