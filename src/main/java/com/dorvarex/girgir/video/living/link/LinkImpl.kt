/*
 * Link unicasts from ILinkMicService drive isLinkingData and resultTime. The listener is
 * registered in onCreate and removed in onDestroy. operateMic, operateCamera and
 * changeLiveMediaType change micOpen and cameraOpen, and each change ends in updateMediaType. Only
 * calls for the signed-in uid alter the local link.
 */
package com.dorvarex.girgir.video.living.link

import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.RoomServiceApiBase
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The link api of the room: follows the link unicasts (accepted -> linking, end -> not linking),
 * keeps the local mic and camera switches and tells the media server the resulting media type
 * (0 mic and camera, 1 mic only, 2 camera only, 3 none).
 */
class LinkImpl : RoomServiceApiBase(), ILink, ILinkMicService.LinkMicUnicastListener {

    override val isLinkingData = MutableLiveData(false)

    override val isApplyingData = MutableLiveData(false)

    /**
     * Set on an accepted invite result, and reset to 0 when the link ends or leaveLink runs.
     */
    private var resultTime = 0L
    /**
     * Both switches start on, and leaveLink does not reset them, so they carry over into the next
     * link.
     */
    private var micOpen = true
    private var cameraOpen = true

    override fun onCreate() {
        Axis.getService(ILinkMicService::class.java)?.addLinkMicUnicastListener(this)
    }

    override fun onDestroy() {
        Axis.getService(ILinkMicService::class.java)?.removeLinkMicUnicastListener(this)
    }

    override fun getInviteInterConnectResultTime(): Long = resultTime

    override fun operateMic(uid: Long) {
        // Any uid but the signed-in one is ignored; only local media can be toggled.
        if (uid != AuthHelper.getUid()) return
        micOpen = !micOpen
        updateMediaType()
    }

    override fun operateCamera(uid: Long) {
        if (uid != AuthHelper.getUid()) return
        cameraOpen = !cameraOpen
        updateMediaType()
    }

    /**
     * Always false for other uids, since only the local mic state is kept.
     */
    override fun getIsMicOpen(uid: Long): Boolean = uid == AuthHelper.getUid() && micOpen

    /**
     * On the seat means an accepted link that has not yet ended.
     */
    override fun amIOnMicSeat(): Boolean = isLinkingData.value == true

    override fun applyLink() {
        // Without a broadcast api, the sid and the business type both fall back to 0.
        val sid = getBroadcastApi()?.getLiveSid() ?: 0L
        LinkRepository.applyLiveInterConnect(sid, getBroadcastApi()?.getLiveBzType() ?: 0, 0, 0, object : IDataCallback<Int> {
            override fun onDataLoaded(result: Int) {
                // Only leaveLink clears this; a failed apply leaves it unchanged.
                isApplyingData.value = true
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                KLog.i(TAG, "applyLink failed $errorCode $desc")
            }
        })
    }

    /** Leaves the link; notifyServer also leaves the room, which ends the link for the other side. */
    override fun leaveLink(uid: Long, notifyServer: Boolean) {
        if (uid != AuthHelper.getUid()) return
        // postValue lets leaveLink run off the main thread.
        isLinkingData.postValue(false)
        isApplyingData.postValue(false)
        resultTime = 0L
        if (notifyServer) getBroadcastApi()?.stopLive()
    }

    override fun changeLiveMediaType(mediaType: Int) {
        // Example: mediaType 1 sets micOpen true and cameraOpen false, and updateMediaType then
        // sends 1. Any value outside 0 to 2 turns both off and sends 3.
        micOpen = mediaType == 0 || mediaType == 1
        cameraOpen = mediaType == 0 || mediaType == 2
        updateMediaType()
    }

    private fun updateMediaType() {
        val req = LpfMedia.UpdateMediaTypeReq().apply {
            sid = getBroadcastApi()?.getLiveSid() ?: 0L
            // Order matters: the both-on case is checked first. Example: micOpen false and
            // cameraOpen true yields 2.
            mediaType = when {
                micOpen && cameraOpen -> 0
                micOpen -> 1
                cameraOpen -> 2
                else -> 3
            }
        }
        // The result is only logged. A failure does not roll back micOpen or cameraOpen, so the
        // local switches can differ from the server.
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "lpfMedia"
            functionName = "updateMediaType"
            reqParam = req
        }, object : ProtocolService.CallBack<LpfMedia.UpdateMediaTypeResp> {
            // Supplies the empty response message that the reply is parsed into.
            override fun get() = LpfMedia.UpdateMediaTypeResp()

            override fun onMessageSuccess(response: MessageResponse<LpfMedia.UpdateMediaTypeResp>) {
                KLog.i(TAG, "updateMediaType ${req.mediaType} code ${response.message.code}")
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i(TAG, "updateMediaType failed ${errorCode.code}")
            }
        })
    }

    /**
     * Apply-list and invite unicasts are ignored; only the result and end unicasts change the link
     * state.
     */
    override fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast) {}

    override fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) {}

    override fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) {
        // A rejected invite leaves both resultTime and isLinkingData untouched.
        if (info.isAccept) {
            resultTime = System.currentTimeMillis()
            isLinkingData.postValue(true)
        }
    }

    override fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast) {
        // Does not touch isApplyingData, so only leaveLink clears an apply.
        resultTime = 0L
        isLinkingData.postValue(false)
    }

    companion object {
        private const val TAG = "LinkImpl"
    }
}
