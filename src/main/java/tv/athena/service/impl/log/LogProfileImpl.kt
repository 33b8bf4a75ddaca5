package tv.athena.service.impl.log

import com.yy.platform.baseservice.profile.LogProfile
import tv.athena.klog.api.KLog

/**
 * The channel's own log lines go to KLog.
 */
internal class LogProfileImpl : LogProfile {
    override fun log(tag: String, msg: String) {
        KLog.i(tag, msg)
    }
}
