// Stand-in for the tv.athena HTTP SDK: an in-process replacement. create(I) gives a proxy whose calls
// become requests (URL = the call's first String argument, like a @Url parameter); the configured
// interceptors run on them, then the handler registered in HttpHandlers answers with a JSON body that is
// parsed into the method's result type (through the registered request adapter, e.g. RxJava Observable).
// Nothing goes to the network: a request no handler serves fails with an IOException that names it.
package tv.athena.http

import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HostnameVerifier
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpConfig
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.RequestAdapter

object HttpServiceImpl : IHttpService, IHttpConfig {
    private val gson = Gson()
    private val adapterFactories = CopyOnWriteArrayList<RequestAdapter.Factory>()
    private val interceptors = CopyOnWriteArrayList<IRequestInterceptor>()
    var timeoutMs = 0L
        private set
    var returnCodeScode = 0
        private set
    var hostnameVerifier: HostnameVerifier? = null
        private set
    var dns: IDns? = null
        private set

    override fun config(): IHttpConfig = this
    override fun hostnameVerifier(verifier: HostnameVerifier) = apply { hostnameVerifier = verifier }
    override fun timeout(timeoutMs: Long) = apply { this.timeoutMs = timeoutMs }
    override fun addRequestAdapterFactory(factory: RequestAdapter.Factory) = apply { adapterFactories.add(factory) }
    override fun addRequestInterceptor(interceptor: IRequestInterceptor) = apply { interceptors.add(interceptor) }
    override fun reportMatrixReturnCode(scode: Int) = apply { returnCodeScode = scode }
    override fun dns(dns: IDns) = apply { this.dns = dns }
    override fun apply(): IHttpService = this

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(c: Class<T>): T? =
        Proxy.newProxyInstance(c.classLoader, arrayOf(c)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                return@newProxyInstance when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "HttpProxy(${c.name})"
                }
            }
            val all = args?.toList() ?: emptyList()
            val urlIndex = all.indexOfFirst { it is String }
            val request = Request<Any>(
                if (urlIndex >= 0) all[urlIndex] as String else null,
                "${c.simpleName}.${method.name}",
                all.filterIndexed { i, _ -> i != urlIndex })
            val returnType = method.genericReturnType
            val adapter = adapterFactories.firstNotNullOfOrNull { it.get(returnType) } as RequestAdapter<Any?>?
            if (adapter != null) {
                val bodyType = (returnType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java
                adapter.adapt { execute(request, bodyType) }
            } else {
                execute(request, returnType)
            }
        } as T

    private fun execute(request: Request<*>, type: Type): Any? {
        for (interceptor in interceptors) {
            if (!interceptor.intercept(request)) throw IOException("request ${request.url} stopped by interceptor")
        }
        val handler = HttpHandlers.find(request)
            ?: throw IOException("no in-process handler for ${request.method} ${request.url}")
        return gson.fromJson<Any>(handler(request), type)
    }

    private class Request<T>(override var url: String?, override val method: String, override val params: List<Any?>) : IRequest<T> {
        override val headers = LinkedHashMap<String, String>()
        override fun addHeaders(headers: Map<String, String>?) {
            headers?.let { this.headers.putAll(it) }
        }
    }
}
