// Stand-in for the tv.athena service SDK API: holds the started service channel (ServiceImpl registers
// itself in start()); ServiceBinder and the app's ProtocolSender reach the channel through it.
package tv.athena.service.api

import tv.athena.service.api.hide.IService

object ServiceManager {
    @Volatile
    private var service: IService? = null

    @JvmStatic
    fun register(service: IService) {
        this.service = service
    }

    /** The started channel, or null before ServiceImpl.start(). */
    @JvmStatic
    fun get(): IService? = service
}

/** Bind, unbind and status of the started channel. Before start, bind/unbind are dropped. */
object ServiceBinder {
    @JvmStatic
    fun bind(uid: Long, tokenType: Int, tokenProvider: ITokenProvider, callback: IBindCallback) {
        ServiceManager.get()?.bind(uid, tokenType, tokenProvider, callback)
    }

    @JvmStatic
    fun unbind(callback: IUnbindCallback) {
        ServiceManager.get()?.unbind(callback)
    }

    @JvmStatic
    fun getConnectStatus(): ConnectStatus = ServiceManager.get()?.getConnectStatus() ?: ConnectStatus.UNKNOWN
}
