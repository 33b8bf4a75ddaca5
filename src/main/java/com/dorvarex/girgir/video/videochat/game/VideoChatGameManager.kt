/*
 * Requests the list of games and activities a 1v1 call offers. The callback gets a mutable copy of
 * the list when the code is 0; a non-zero code or a transport failure is only logged and never
 * calls the callback.
 */
package com.dorvarex.girgir.video.videochat.game

import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.GirgirLiveplay
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** The games a 1v1 call offers (girgirLivePlay.getGameplayAndActivityList). */
object VideoChatGameManager {
    private const val TAG = "VideoChatGameManager"

    /** type 3 for an audio call, 4 for a video call; a failure is only logged. */
    fun getGameList(type: Int, callback: (MutableList<GirgirLiveplay.GameplayAndActivityDetail>) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "girgirLivePlay"
            functionName = "getGameplayAndActivityList"
            reqParam = GirgirLiveplay.GetGameplayAndActivityListReq().apply { this.type = type }
        }, object : ProtocolService.CallBack<GirgirLiveplay.GetGameplayAndActivityListResp> {
            override fun get() = GirgirLiveplay.GetGameplayAndActivityListResp()

            override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.GetGameplayAndActivityListResp>) {
                // On any failure the callback is not called at all, so a caller that waits on it
                // gets no answer.
                if (response.message.code == 0) callback(response.message.list.toMutableList())
                else KLog.i(TAG, "getGameList $type: ${response.message.code} ${response.message.message}")
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i(TAG, "getGameList $type failed: ${errorCode.code} ${errorCode.message}")
            }
        })
    }
}
