/*
 * Binds IVideoChatUIService to VideoChatUIServiceImpl for Axis lookups; each buildAxisPoint call
 * returns a new instance.
 */
package com.dorvarex.girgir.revenue.api.videochat

import com.dorvarex.girgir.revenue.impl.videochat.VideoChatUIServiceImpl
import tv.athena.core.axis.AxisProvider

class `IVideoChatUIService$$AxisBinder`: AxisProvider<IVideoChatUIService> {
    override fun buildAxisPoint(c: Class<IVideoChatUIService>): IVideoChatUIService {
        return VideoChatUIServiceImpl()
    }
}
