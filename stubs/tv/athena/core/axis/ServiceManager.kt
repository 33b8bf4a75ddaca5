// Stand-in for the tv.athena Axis SDK: ServiceManager, another entry to the same lookup as Axis.
package tv.athena.core.axis

object ServiceManager {
    @JvmStatic
    fun <T> get(c: Class<T>): T? = Axis.getService(c)

    @JvmStatic
    fun register(service: Any) = Axis.register(service)
}
