/*
 * Handles the reply to a user heartbeat request. Apart from logging, its only effect is to store
 * in UserRepository.remoteTimeGap the difference between the server clock and the device clock.
 */
package com.dorvarex.girgir.repository

import com.girgir.proto.nano.GirgirUser.UserHeartbeatResp
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

class UserHeartbeatCallback : ProtocolService.CallBack<UserHeartbeatResp> {
    override fun get(): UserHeartbeatResp = UserHeartbeatResp()

    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
        KLog.i(UserRepository.TAG, "sendUserHeartbeatReq() onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
    }

    override fun onMessageSuccess(response: MessageResponse<UserHeartbeatResp>) {
        // Gap = server nowTime minus local System.currentTimeMillis(). For example, nowTime
        // 1000500 against a local 1000000 gives 500, which is positive when the server is ahead.
        // It is set whatever the response code is, and failures leave it unchanged.
        UserRepository.remoteTimeGap = (response.message.nowTime
                - System.currentTimeMillis())
        val isSuccess = response.message.code == 0
        KLog.i(UserRepository.TAG, "sendUserHeartbeatReq() ${if (isSuccess) "Success " else "onError"}" +
                "code : ${response.message.code} -  ${response.message.message}]" +
                " remoteTimeGap${UserRepository.remoteTimeGap}")
    }
}
