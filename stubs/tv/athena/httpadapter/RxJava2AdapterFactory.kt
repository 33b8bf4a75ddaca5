// Stand-in for the tv.athena HTTP adapter SDK: the RxJava 2 request adapter factory (methods returning
// io.reactivex.Observable run their request when subscribed).
package tv.athena.httpadapter

import io.reactivex.Observable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import tv.athena.http.api.RequestAdapter

object RxJava2AdapterFactory {
    @JvmStatic
    fun create(): RequestAdapter.Factory = RxFactory

    private object RxFactory : RequestAdapter.Factory {
        override fun get(returnType: Type): RequestAdapter<*>? {
            val raw = (returnType as? ParameterizedType)?.rawType ?: returnType
            if (raw != Observable::class.java) return null
            return object : RequestAdapter<Observable<Any>> {
                override fun adapt(call: () -> Any?): Observable<Any> =
                    Observable.fromCallable { call() ?: throw java.io.IOException("empty response") }
            }
        }
    }
}
