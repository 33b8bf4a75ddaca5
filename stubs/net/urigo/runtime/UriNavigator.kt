// Stand-in for the UriGo router (net.urigo): routes come from the @UriRoute methods of registered @UriModule
// objects (at init: the classes named in the resource META-INF/services/net.urigo.common.annotation.UriModule,
// which UriGo's code generator would otherwise produce). navigate() calls the route for scheme://host/path with the
// Context and the query values, converted to the method's parameter types in order.
package net.urigo.runtime

import android.content.Context
import android.net.Uri
import android.util.Log
import net.urigo.common.annotation.UriModule
import net.urigo.common.annotation.UriRoute
import java.lang.reflect.Method

object UriNavigator {
    private const val TAG = "UriNavigator"
    private val routes = HashMap<String, Pair<Any, Method>>()

    @JvmStatic
    fun init() {
        val loader = UriNavigator::class.java.classLoader ?: return
        loader.getResources("META-INF/services/" + UriModule::class.java.name).toList().forEach { url ->
            url.openStream().bufferedReader().readLines().map { it.trim() }.filter { it.isNotEmpty() }.forEach {
                register(Class.forName(it, true, loader).getDeclaredConstructor().newInstance())
            }
        }
    }

    @JvmStatic
    fun register(module: Any) {
        for (method in module.javaClass.methods) {
            val route = method.getAnnotation(UriRoute::class.java) ?: continue
            routes[key(Uri.parse(route.url))] = module to method
        }
    }

    private fun key(uri: Uri) = "${uri.scheme}://${uri.host}${uri.path ?: ""}"

    /** Returns false when no registered route handles [uri]. */
    @JvmStatic
    fun navigate(uri: String, context: Context): Boolean {
        val parsed = Uri.parse(uri)
        val (module, method) = routes[key(parsed)] ?: run {
            Log.w(TAG, "no route for $uri")
            return false
        }
        val values = parsed.queryParameterNames.map { parsed.getQueryParameter(it) }.iterator()
        val args = method.parameterTypes.map { type ->
            if (Context::class.java.isAssignableFrom(type)) context
            else convert(if (values.hasNext()) values.next() else null, type)
        }
        method.invoke(module, *args.toTypedArray())
        return true
    }

    private fun convert(value: String?, type: Class<*>): Any? = when (type) {
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value?.toBoolean() ?: false
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> value?.toIntOrNull() ?: 0
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> value?.toLongOrNull() ?: 0L
        else -> value
    }
}
