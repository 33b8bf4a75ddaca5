package com.duowan.voice.videochat.api

import com.dorvarex.girgir.VideoChatServiceImpl
import tv.athena.core.axis.AxisProvider

/** Serves the same VideoChatServiceImpl as the blinddate IVideoChatService (one shared 1v1 state). */
class `IVideoChatService$$AxisBinder` : AxisProvider<IVideoChatService> {
    override fun buildAxisPoint(c: Class<IVideoChatService>): IVideoChatService = VideoChatServiceImpl.instance
}
