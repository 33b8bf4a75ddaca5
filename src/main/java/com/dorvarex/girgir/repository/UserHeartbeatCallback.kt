package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.UserHeartbeatResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.u16d4
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.u3518

class UserHeartbeatCallback : ProtocolService.CallBack<UserHeartbeatResp> {
    override fun get(): UserHeartbeatResp = UserHeartbeatResp()

    override fun onMessageFail(errorCode: ServiceFailResult<*>, ex: Exception?) {
        u16d4.ᛔ(UserRepository.TAG, "sendUserHeartbeatReq() onError [errorCode : ${errorCode.㲏()} - ${errorCode.ᙒ()}]$ex")
    }

    override fun onMessageSuccess(response: u3518<UserHeartbeatResp>) {
        // This is set before the code is checked, so a nonzero code still updates the gap.
        // Example: nowTime 1,000,500 with a local clock of 1,000,000 gives 500. It is in
        // milliseconds only if nowTime is.
        UserRepository.remoteTimeGap = (response.ᛔ().nowTime
                - System.currentTimeMillis())
        val isSuccess = response.ᛔ().code == 0
        u16d4.ᛔ(UserRepository.TAG, "sendUserHeartbeatReq() ${if (isSuccess) "Success " else "onError"}" +
                "code : ${response.ᛔ().code} -  ${response.ᛔ().message}]" +
                " remoteTimeGap${UserRepository.remoteTimeGap}")
    }
}
