package com.dorvarex.girgir.blinddate

import com.dorvarex.girgir.VideoChatServiceImpl

import tv.athena.core.axis.AxisProvider

class `IVideoChatService$$AxisBinder` : AxisProvider<IVideoChatService> {

    /**
     * Builds a new VideoChatServiceImpl on every call and ignores the class argument.
     */
    override fun buildAxisPoint(c: Class<IVideoChatService>): IVideoChatService {
        return VideoChatServiceImpl()
    }
}
