/*
 * Updates own audio/video and peer video LiveData from stream change events, looking up who sits
 * at the position through the watch component's mic info.
 */
package com.duowan.voice.videochat.link

import tv.athena.auth.api.AuthHelper
import tv.athena.klog.api.KLog
import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.bean.LineStreamInfo

internal class LinkDataSourceStreamChange(private val source: LinkDataSourceComponentListeners) : (Int, LiveStatus, Int, LineStreamInfo, Int) -> Unit {
    override fun invoke(
        position: Int,
        liveStatus: LiveStatus,
        mediaType: Int,
        lineStreamInfo: LineStreamInfo,
        audioControlStatus: Int
    ) {
        KLog.i(
            "LinkDataSource",
            "onStreamChange position: $position, liveStatus: $liveStatus, " +
                    "audioControlStatus: $audioControlStatus."
        )
        // If watchComponentApi is null, the position has no mic info, or its user or uid is
        // missing, the event is only logged.
        source.source.watchComponentApi?.getMicInfo(position)?.let {
            it.user?.uid?.let { uid ->
                if (uid == AuthHelper.getUid()) {//自己的
                    // Same mapping as the mic live status handler: mediaType 0 sets both flags, 1
                    // audio only, 2 video only, 3 neither.
                    source.source.selfAudioLiveData.setValue(mediaType == 0 || mediaType == 1)
                    source.source.selfVideoLiveData.setValue(mediaType == 0 || mediaType == 2)
                    KLog.i("LinkDataSource", "自己的摄像头麦克风状态 mediaType:$mediaType  0:AV 1:AUDIO 2:VIDEO 3:NONE")
                } else {
                    source.source.peerVideoLiveData.setValue(mediaType == 0 || mediaType == 2)
                    KLog.i("LinkDataSource", "对方摄像头麦克风状态 mediaType:$mediaType  0:AV 1:AUDIO 2:VIDEO 3:NONE")
                }
            }
        }
    }

}
