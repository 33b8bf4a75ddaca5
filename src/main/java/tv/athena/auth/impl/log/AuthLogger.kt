package tv.athena.auth.impl.log

import com.yy.platform.loginlite.ILog
import tv.athena.klog.api.KLog

/**
 * Writes the login core's log to KLog.
 */
internal class AuthLogger : ILog {
    override fun i(tag: String, msg: String) {
        KLog.i(tag, msg)
    }

    override fun e(tag: String, msg: String, t: Throwable?) {
        KLog.e(tag, "$msg ${t ?: ""}")
    }
}
