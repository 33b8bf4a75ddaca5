package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.ChannelReportResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

/**
 * Nothing is forwarded to a caller. Either outcome only goes to u16d4.ᛔ.
 */
internal class ChannelReportCallback : ProtocolService.CallBack<ChannelReportResp> {
    override fun get(): ChannelReportResp = ChannelReportResp()

    override fun onMessageFail(errorCode: ServiceFailResult<*>, ex: Exception?) {
        u16d4.ᛔ(UserRepository.TAG, "sendChannelReportInfo() onError [errorCode : ${errorCode.㲏()} - ${errorCode.ᙒ()}]$ex")
    }

    override fun onMessageSuccess(response: u3518<ChannelReportResp>) {
        // Code 0 counts as success; any other code changes only the text passed on.
        val isSuccess = response.ᛔ().code == 0
        u16d4.ᛔ(UserRepository.TAG, "sendChannelReportInfo() ${if (isSuccess) "Success " else "onError"}code : ${response.ᛔ().code} -  ${response.ᛔ().message}]")
    }
}
