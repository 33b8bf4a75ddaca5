package com.dorvarex.girgir.schemalaunch

import com.dorvarex.girgir.framework.util.AppContextHolder
import net.urigo.runtime.UriNavigator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext

/** Routes a link with UriGo, from the top activity when there is one. */
class UriServiceImpl : IUriService {
    override fun handlerUri(uri: String?, fromPush: Boolean) {
        if (uri.isNullOrEmpty()) return
        val context = AppContextHolder.getTopActivity() ?: AppContext.get()
        val handled = UriNavigator.navigate(uri, context)
        KLog.i("UriServiceImpl", "handlerUri $uri fromPush=$fromPush handled=$handled")
    }
}
