// Stand-in for the tv.athena Axis SDK: service lookup. getService(I) builds the service through the
// interface's `I$$AxisBinder` (or `IAxisBinder`) class, found by name, and keeps one instance per interface.
package tv.athena.core.axis

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

object Axis {
    private const val TAG = "Axis"
    private val services = ConcurrentHashMap<Class<*>, Any>()

    val instance: Axis get() = this

    @JvmStatic
    fun <T> getService(c: Class<T>): T? {
        services[c]?.let { return c.cast(it) }
        synchronized(services) {
            services[c]?.let { return c.cast(it) }
            val service = findBinder(c)?.buildAxisPoint(c) ?: return null
            services[c] = service
            return service
        }
    }

    /** Registers an already built service under every interface it implements. */
    @JvmStatic
    fun register(service: Any) {
        var cls: Class<*>? = service.javaClass
        while (cls != null) {
            cls.interfaces.forEach { services.putIfAbsent(it, service) }
            cls = cls.superclass
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> findBinder(c: Class<T>): AxisProvider<T>? {
        for (name in arrayOf(c.name + "\$\$AxisBinder", c.name + "AxisBinder")) {
            val binder = try {
                Class.forName(name, true, c.classLoader)
            } catch (e: ClassNotFoundException) {
                continue
            }
            val ctor = binder.getDeclaredConstructor()
            ctor.isAccessible = true
            return ctor.newInstance() as AxisProvider<T>
        }
        Log.w(TAG, "no AxisBinder for ${c.name}")
        return null
    }
}
