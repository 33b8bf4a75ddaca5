/*
 * Asks the findYouMission server for the room recommended to a new user and reduces the answer to
 * one nullable value. The callback gets the room on code 0, and null on a transport failure or any
 * other code. Callers cannot tell these null cases apart.
 */
package com.dorvarex.girgir.home.data.source

import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouMission
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** Home RPCs to the findYouMission server. */
object HomeDataSource {
    private const val TAG = "HomeDataSource"

    /** The room recommended to a newly registered user; null on failure or a non-zero code. */
    fun fetchNewUserRecommendRoom(callback: (FindYouMission.NewUserRecommendRoom?) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "findYouMission"
            functionName = "getNewUserRecommendRoom"
            reqParam = FindYouMission.GetNewUserRecommendRoomReq()
        }, object : ProtocolService.CallBack<FindYouMission.GetNewUserRecommendRoomResp> {
            override fun get() = FindYouMission.GetNewUserRecommendRoomResp()

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "getNewUserRecommendRoom fail: ${errorCode.code}")
                // The error is only logged; the caller gets the same null as for a non-zero code.
                callback(null)
            }

            override fun onMessageSuccess(response: MessageResponse<FindYouMission.GetNewUserRecommendRoomResp>) {
                val resp = response.message
                // Non-zero codes are not logged, unlike transport failures.
                callback(if (resp.code == 0) resp.room else null)
            }
        })
    }
}
