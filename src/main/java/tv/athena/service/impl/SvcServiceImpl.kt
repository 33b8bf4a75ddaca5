package tv.athena.service.impl

import tv.athena.service.api.ISvcConfig
import tv.athena.service.api.ISvcService

/**
 * Configuration entry of the service channel: apply() starts ServiceImpl with the app id set here.
 * No fixed server address is configured, so the channel picks its own.
 */
internal class SvcServiceImpl : ISvcService {

    private val config = object : ISvcConfig {
        private var appId = 0L

        override fun setAppId(appId: Long): ISvcConfig {
            this.appId = appId
            return this
        }

        override fun apply() {
            ServiceImpl.start(appId, "CN", "", 0, mapOf(), mapOf(), ServiceImpl.defaultScode)
        }
    }

    override fun config(): ISvcConfig = config
}
