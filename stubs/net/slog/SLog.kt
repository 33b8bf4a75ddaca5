// Stand-in for the net.slog logging facade: loggers come from the factory of the bound SLogBinder
// (DefaultLoggerFactory until one is bound) and write through KLog.
package net.slog

import net.slog.impl.DefaultLoggerFactory

interface SLogger {
    fun info(msg: String?)
    fun error(msg: String?, e: Throwable? = null)
}

interface ILoggerFactory {
    fun getLogger(name: String): SLogger
}

interface SLogBinder {
    fun getILoggerFactory(): ILoggerFactory
}

object SLog {
    @Volatile
    private var factory: ILoggerFactory = DefaultLoggerFactory()

    @JvmStatic
    fun bind(binder: SLogBinder) {
        factory = binder.getILoggerFactory()
    }

    internal fun factory(): ILoggerFactory = factory

    @JvmStatic
    fun info(tag: String, msg: String?) = factory.getLogger(tag).info(msg)

    @JvmStatic
    fun error(tag: String, msg: String?, e: Throwable? = null) = factory.getLogger(tag).error(msg, e)
}

object SLoggerFactory {
    @JvmStatic
    fun getLogger(name: String): SLogger = SLog.factory().getLogger(name)
}
