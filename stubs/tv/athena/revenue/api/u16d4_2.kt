// Stand-in for the tv.athena revenue SDK: the revenue config (obfuscated names kept: no clear twin in the code).
// Built with u16d4_2.u3c8f(); getters: 㲏 appId, ә useChannel, 㐕 hdid, 㔘 currencyType, 㨱 version, 㒝 country,
// 㙚 serverName, ᖛ functionName, ь filterServerName, ᙒ packageName.
package tv.athena.revenue.api

class u16d4_2 private constructor(
    private val appId: Int,
    private val useChannel: Int,
    private val hdid: String,
    private val currencyType: Int,
    private val version: String,
    private val country: String,
    private val serverName: String,
    private val functionName: String,
    private val packageName: String,
    private val filterServerName: List<String>?,
    val reportConfig: u3c8f_2?
) {
    fun 㲏(): Int = appId
    fun ә(): Int = useChannel
    fun 㐕(): String = hdid
    fun 㔘(): Int = currencyType
    fun 㨱(): String = version
    fun 㒝(): String = country
    fun 㙚(): String = serverName
    fun ᖛ(): String = functionName
    fun ь(): List<String>? = filterServerName
    fun ᙒ(): String = packageName

    /** Builder. */
    class u3c8f {
        private var appId = 0
        private var useChannel = 0
        private var hdid = ""
        private var currencyType = 0
        private var version = ""
        private var country = ""
        private var serverName = ""
        private var functionName = ""
        private var packageName = ""
        private var filterServerName: List<String>? = null
        private var reportConfig: u3c8f_2? = null

        fun 㲏(appId: Int) = apply { this.appId = appId }
        fun ᛔ(useChannel: Int) = apply { this.useChannel = useChannel }
        fun 㲏(hdid: String) = apply { this.hdid = hdid }
        fun ә(currencyType: Int) = apply { this.currencyType = currencyType }
        fun ә(version: String) = apply { this.version = version }
        fun 㐕(country: String) = apply { this.country = country }
        fun 㔘(serverName: String) = apply { this.serverName = serverName }
        fun ᛔ(packageName: String) = apply { this.packageName = packageName }
        fun ᙒ(functionName: String) = apply { this.functionName = functionName }
        fun 㲏(filterServerName: List<String>?) = apply { this.filterServerName = filterServerName }
        fun 㲏(reportConfig: u3c8f_2) = apply { this.reportConfig = reportConfig }

        fun ʹ() = u16d4_2(appId, useChannel, hdid, currencyType, version, country, serverName, functionName,
            packageName, filterServerName, reportConfig)
    }
}
