/*
 * Builds a new IMChatServiceImpl whenever Axis asks for an IIMChatService.
 */
package com.dorvarex.girgir.im

import tv.athena.core.axis.AxisProvider

class `IIMChatService$$AxisBinder`: AxisProvider<IIMChatService> {
    override fun buildAxisPoint(c: Class<IIMChatService>): IIMChatService {
        return IMChatServiceImpl()
    }
}
