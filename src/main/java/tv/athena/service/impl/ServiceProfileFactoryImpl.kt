/*
 * Supplies YYServiceCore with a log profile and, when start was given a server IP, a channel
 * profile pinned to that IP and port.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.profile.ChannelProfile
import com.yy.platform.baseservice.profile.ServiceProfileFactory
import tv.athena.service.impl.log.LogProfileImpl

internal class ServiceProfileFactoryImpl(private val serverIp: String,private val port: Int) : ServiceProfileFactory {

    override fun logProfile() = LogProfileImpl()

    // A fixed server address is used only when one is given
    override fun channelProfile() =
        if(serverIp.isNotEmpty()) {
            object : ChannelProfile() {
                override fun ipAddress() = serverIp

                override fun ipPort() = port.toInt()
            }
        } else {
            // With an empty serverIp no channel profile is returned, and port is ignored.
            null
        }
}
