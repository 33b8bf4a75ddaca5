/*
 * Maps mic live status events to the audio and video LiveData of the LinkDataSource, split by
 * whether the uid is the signed-in user.
 */
package com.duowan.voice.videochat.link

import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.live.api.wath.LiveStatus

internal class LinkDataSourceMicLiveStatusChange(private val source: LinkDataSourceComponentListeners) : (Int, Long, LiveStatus, Int) -> Unit {
    override fun invoke(position: Int, uid: Long, liveStatus: LiveStatus, mediaType: Int) {
        KLog.i(
            "LinkDataSource",
            "onMicLiveStatusChange position = $position, uid = $uid, liveStatus = $liveStatus, mediaType = $mediaType"
        )
        // For mediaType 2, own audio becomes false and own video true; mediaType 3 clears both.
        if (uid == AuthHelper.getUid()) {//自己的
            source.source.selfAudioLiveData.setValue(mediaType == 0 || mediaType == 1)
            source.source.selfVideoLiveData.setValue(mediaType == 0 || mediaType == 2)
            KLog.i("LinkDataSource", "自己的摄像头麦克风状态 mediaType:$mediaType  0:AV 1:AUDIO 2:VIDEO 3:NONE")
        } else {
            // Only the peer's video flag is set here; peer audio is not tracked, and liveStatus is
            // only logged.
            source.source.peerVideoLiveData.setValue(mediaType == 0 || mediaType == 2)
            KLog.i("LinkDataSource", "对方摄像头麦克风状态 mediaType:$mediaType  0:AV 1:AUDIO 2:VIDEO 3:NONE")
        }
    }
}
