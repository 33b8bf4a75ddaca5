// Stand-in for the tv.athena HTTP SDK API: the service, its configuration and the request hooks.
// The service (tv.athena.http.HttpServiceImpl) answers in-process; nothing goes to the network.
package tv.athena.http.api

import java.net.InetAddress
import javax.net.ssl.HostnameVerifier

interface IHttpService {
    /** A client of the HTTP interface [c]: each call becomes an IRequest answered in-process. */
    fun <T> create(c: Class<T>): T?
    fun config(): IHttpConfig
}

interface IHttpConfig {
    fun hostnameVerifier(verifier: HostnameVerifier): IHttpConfig
    /** Request timeout in milliseconds. */
    fun timeout(timeoutMs: Long): IHttpConfig
    fun addRequestAdapterFactory(factory: RequestAdapter.Factory): IHttpConfig
    fun addRequestInterceptor(interceptor: IRequestInterceptor): IHttpConfig
    fun reportMatrixReturnCode(scode: Int): IHttpConfig
    fun dns(dns: IDns): IHttpConfig
    fun apply(): IHttpService
}

interface IDns {
    fun lookup(hostname: String?): List<InetAddress>?
}

interface IRequest<T> {
    var url: String?
    val method: String
    val headers: Map<String, String>
    /** The call's arguments after the URL, in order. */
    val params: List<Any?>
    fun addHeaders(headers: Map<String, String>?)
}

interface IRequestInterceptor {
    /** False stops the request. */
    fun intercept(iRequest: IRequest<*>): Boolean
}

/** Turns the answer of a request into the value an interface method returns. */
interface RequestAdapter<R> {
    fun adapt(call: () -> Any?): R

    /** Factory of adapters: the one that handles a method's return type, or null. */
    interface Factory {
        fun get(returnType: java.lang.reflect.Type): RequestAdapter<*>?
    }
}
