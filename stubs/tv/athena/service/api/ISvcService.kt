// Stand-in for the tv.athena service SDK API: the service channel's configuration entry. apply() starts
// the channel with the configured app id (tv.athena.service.impl.SvcServiceImpl).
package tv.athena.service.api

import tv.athena.core.axis.AxisProvider
import tv.athena.service.impl.SvcServiceImpl

interface ISvcService {
    fun config(): ISvcConfig
}

interface ISvcConfig {
    fun setAppId(appId: Long): ISvcConfig
    fun apply()
}

class `ISvcService$$AxisBinder` : AxisProvider<ISvcService> {
    override fun buildAxisPoint(c: Class<ISvcService>): ISvcService = SvcServiceImpl()
}
