// Stand-in for the tv.athena KLog SDK: the log service found through Axis; its config sets the KLog level.
package tv.athena.klog.api

interface ILogService {
    fun config(): ILogConfig?
    fun flush()
}

interface ILogConfig {
    fun logPath(path: String?): ILogConfig?
    fun logLevel(level: Int): ILogConfig?
    fun logCacheMaxSiz(size: Long): ILogConfig?
    fun apply()
}

class LogServiceImpl : ILogService {
    var logPath: String? = null
    var logCacheMaxSize: Long = 0

    override fun config(): ILogConfig = object : ILogConfig {
        private var path = logPath
        private var level = KLog.minLevel
        private var cacheSize = logCacheMaxSize
        override fun logPath(path: String?): ILogConfig { this.path = path; return this }
        override fun logLevel(level: Int): ILogConfig { this.level = level; return this }
        override fun logCacheMaxSiz(size: Long): ILogConfig { cacheSize = size; return this }
        override fun apply() {
            logPath = path
            logCacheMaxSize = cacheSize
            KLog.minLevel = level
        }
    }

    override fun flush() {
        // android.util.Log keeps no buffer of ours to flush.
    }
}

class `ILogService$$AxisBinder` : tv.athena.core.axis.AxisProvider<ILogService> {
    override fun buildAxisPoint(c: Class<ILogService>): ILogService = LogServiceImpl()
}
