package com.duowan.voice.videochat.link

import tv.athena.auth.api.u4d9
import tv.athena.klog.api.u16d4
import tv.athena.live.api.wath.LiveStatus

internal class LinkDataSourceMicLiveStatusChange(private val source: LinkDataSourceComponentListeners) : (Int, Long, LiveStatus, Int) -> Unit {
    override fun invoke(position: Int, uid: Long, liveStatus: LiveStatus, mediaType: Int) {
        u16d4.ᛔ(
            "LinkDataSource",
            "onMicLiveStatusChange position = $position, uid = $uid, liveStatus = $liveStatus, mediaType = $mediaType"
        )
        // For the own uid both audio and video flags are set; for the peer only video is tracked.
        if (uid == u4d9.ᛔ()) {//自己的
            // mediaType 0 enables both, 1 audio only, 2 video only; 3 or any other value clears
            // both.
            source.source.selfAudioLiveData.setValue(mediaType == 0 || mediaType == 1)
            source.source.selfVideoLiveData.setValue(mediaType == 0 || mediaType == 2)
            u16d4.ᛔ("LinkDataSource", "自己的摄像头麦克风状态 mediaType:$mediaType  0:AV 1:AUDIO 2:VIDEO 3:NONE")
        } else {
            source.source.peerVideoLiveData.setValue(mediaType == 0 || mediaType == 2)
            u16d4.ᛔ("LinkDataSource", "对方摄像头麦克风状态 mediaType:$mediaType  0:AV 1:AUDIO 2:VIDEO 3:NONE")
        }
    }
}
