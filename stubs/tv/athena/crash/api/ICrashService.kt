// Stand-in for the tv.athena crash-report SDK (tv.athena.crash.api): the crash service found through Axis. It
// sends no reports; its config records what it is given (extra info for reports, the device GUID).
package tv.athena.crash.api

interface ICrashService {
    fun config(): ICrashConfig?
}

interface ICrashConfig {
    fun addExtInfo(info: Map<String, String?>): ICrashConfig
    fun setGUid(guid: String): ICrashConfig
}

class CrashServiceImpl : ICrashService, ICrashConfig {
    val extInfo = LinkedHashMap<String, String?>()
    @Volatile
    var guid: String = ""
        private set

    override fun config(): ICrashConfig = this

    override fun addExtInfo(info: Map<String, String?>): ICrashConfig = apply { synchronized(extInfo) { extInfo.putAll(info) } }

    override fun setGUid(guid: String): ICrashConfig = apply { this.guid = guid }
}

class `ICrashService$$AxisBinder` : tv.athena.core.axis.AxisProvider<ICrashService> {
    override fun buildAxisPoint(c: Class<ICrashService>): ICrashService = CrashServiceImpl()
}
