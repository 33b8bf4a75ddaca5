// Stand-in for the net.slog logging facade: the default factory, whose loggers write through KLog.
package net.slog.impl

import net.slog.ILoggerFactory
import net.slog.SLogger
import tv.athena.klog.api.KLog

class DefaultLoggerFactory : ILoggerFactory {
    override fun getLogger(name: String): SLogger = object : SLogger {
        override fun info(msg: String?) = KLog.i(name, msg)
        override fun error(msg: String?, e: Throwable?) = KLog.e(name, msg, e)
    }
}
