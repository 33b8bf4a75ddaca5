// Stand-in for the tv.athena share SDK (tv.athena.share.api): the share service found through Axis. There are
// no share platforms here; config().apply() records that the app set the service up.
package tv.athena.share.api

interface IShareService {
    fun config(): IShareConfig?
}

interface IShareConfig {
    fun apply()
}

class ShareServiceImpl : IShareService {
    @Volatile
    var applied = false
        private set

    override fun config(): IShareConfig = object : IShareConfig {
        override fun apply() {
            applied = true
        }
    }
}

class `IShareService$$AxisBinder` : tv.athena.core.axis.AxisProvider<IShareService> {
    override fun buildAxisPoint(c: Class<IShareService>): IShareService = ShareServiceImpl()
}
