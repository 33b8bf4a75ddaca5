// Stand-in for the HTTP endpoints the app calls: the registry of in-process handlers that
// tv.athena.http.HttpServiceImpl asks. A handler is found by "Interface.method" or by the URL's path
// and answers with a JSON body. Built in: the one-key bind-phone endpoint, served against the login
// stand-in (com.yy.platform.loginlite.AuthCore), which checks the uid's ticket and records the binding.
package tv.athena.http

import com.yy.platform.loginlite.AuthCore
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import tv.athena.http.api.IRequest

object HttpHandlers {
    private val handlers = ConcurrentHashMap<String, (IRequest<*>) -> String>()

    init {
        // bindPhone(url, appId, uid, ticket, osType, token, appToken, time, platform, sign)
        register("IBindPhoneHttpService.bindPhone") { request ->
            val p = request.params
            val uid = (p.getOrNull(1) as? Number)?.toLong() ?: 0L
            val ticket = p.getOrNull(2) as? String
            val token = p.getOrNull(4) as? String
            val rescode = when {
                token.isNullOrEmpty() -> 2
                !AuthCore.checkCredit(uid, ticket) -> 1
                !AuthCore.bindMobile(uid, token) -> 1
                else -> 0
            }
            JSONObject().put("rescode", rescode).toString()
        }
    }

    /** [key] is "Interface.method" or a URL path such as "/lgn/open/otp.do". */
    @JvmStatic
    fun register(key: String, handler: (IRequest<*>) -> String) {
        handlers[key] = handler
    }

    @JvmStatic
    fun unregister(key: String) {
        handlers.remove(key)
    }

    internal fun find(request: IRequest<*>): ((IRequest<*>) -> String)? {
        handlers[request.method]?.let { return it }
        val path = request.url?.trim()?.let { runCatching { URI(it).path }.getOrNull() } ?: return null
        return handlers[path]
    }
}
