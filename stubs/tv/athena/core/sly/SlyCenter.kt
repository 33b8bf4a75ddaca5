// Stand-in for the tv.athena Sly event bus SDK: other entry names of the same bus as Sly.
package tv.athena.core.sly

object SlyCenter {
    val instance: SlyCenter get() = this
    fun post(message: Any) = Sly.postMessage(message)
    fun sendMessage(message: Any) = Sly.postMessage(message)
}

object SlyManager {
    fun post(message: Any) = Sly.postMessage(message)
}

object SlyApi {
    fun apply(message: Any) = Sly.postMessage(message)
}

object EventBusInstance {
    fun post(message: Any) = Sly.postMessage(message)
}

object SlyAgent {
    fun register(target: Any) = Sly.subscribe(target)
}

object RxBus {
    fun subscribe(target: Any) = Sly.subscribe(target)
    fun unSubscribe(target: Any) = Sly.unSubscribe(target)
    fun sendMessage(message: Any) = Sly.postMessage(message)
}
