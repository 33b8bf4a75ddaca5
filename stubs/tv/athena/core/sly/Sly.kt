// Stand-in for the tv.athena Sly event bus SDK: the bus entry points (subscribe, unsubscribe, post),
// all running through one SlyBridge.
package tv.athena.core.sly

object Sly {
    @JvmStatic
    val bridge = SlyBridge()

    val instance: Sly get() = this

    @JvmStatic
    fun subscribe(target: Any) = bridge.subscribe(target)

    @JvmStatic
    fun unSubscribe(target: Any) = bridge.unSubscribe(target)

    @JvmStatic
    fun postMessage(message: Any) = bridge.sendMessage(message)

    fun register(target: Any) = subscribe(target)
    fun unRegister(target: Any) = unSubscribe(target)
    fun unregister(target: Any) = unSubscribe(target)
    fun unsubscribe(target: Any) = unSubscribe(target)
    fun send(message: Any) = postMessage(message)
    fun sendMessage(message: Any) = postMessage(message)
}
