package com.dorvarex.girgir.blinddate

import com.dorvarex.girgir.VideoChatServiceImpl

import tv.athena.core.axis.AxisProvider

class `IVideoChatService$$AxisBinder` : AxisProvider<IVideoChatService> {

    /**
     * Serves the one VideoChatServiceImpl (shared with the api interface) and ignores the class argument.
     */
    override fun buildAxisPoint(c: Class<IVideoChatService>): IVideoChatService {
        return VideoChatServiceImpl.instance
    }
}
