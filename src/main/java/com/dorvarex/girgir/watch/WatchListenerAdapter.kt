package com.dorvarex.girgir.watch

import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.MicInfoListener
import tv.athena.live.api.wath.bean.LineStreamInfo

/** MicInfoListener with empty bodies, so a listener overrides only what it needs. */
open class WatchListenerAdapter : MicInfoListener {
    override fun onMicLiveStatusChange(position: Int, uid: Long, liveStatus: LiveStatus, mediaType: Int) {}

    override fun onStreamChange(position: Int, liveStatus: LiveStatus, mediaType: Int, lineStreamInfo: LineStreamInfo, index: Int) {}
}
