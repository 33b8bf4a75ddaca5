package com.dorvarex.girgir.service

import tv.athena.core.axis.AxisProvider

/**
 * The app's RPC layer: initService() starts the service channel that ProtocolService sends through.
 */
interface IRPCService {
    fun initService()
}

class `IRPCService$$AxisBinder` : AxisProvider<IRPCService> {
    override fun buildAxisPoint(c: Class<IRPCService>): IRPCService = RPCServiceImpl()
}
