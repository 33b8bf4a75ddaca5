package com.dorvarex.girgir.service

import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.service.api.ISvcService

/**
 * Starts the service channel under the app's service app id.
 */
class RPCServiceImpl : IRPCService {

    override fun initService() {
        KLog.i("RPCService", "initService appId=$SERVICE_APP_ID")
        Axis.getService(ISvcService::class.java)?.config()?.setAppId(SERVICE_APP_ID)?.apply()
    }

    companion object {
        const val SERVICE_APP_ID = 1L
    }
}
