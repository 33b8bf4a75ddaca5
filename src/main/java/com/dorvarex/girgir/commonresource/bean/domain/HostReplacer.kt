/*
 * Rewrites a URL's host through DomainManager's replacement map and returns whether it changed,
 * along with the resulting URL.
 */
@file:JvmName("HostReplacer")

package com.dorvarex.girgir.commonresource.bean.domain

import android.net.Uri

fun replaceHostIfNeeded(url: String?): Pair<Boolean, String?> {
    if (url != null && url.startsWith("http") && !DomainManager.isHostReplaceMapEmpty()) {
        val uri = Uri.parse(url)
        val host = uri.host
        val replaceHost: String? = host?.let { DomainManager.replaceHostByConfig(it) }

        //替换了不同的host才需要new一个新的处理后的字符串
        if (host != replaceHost && host != null && replaceHost != null) {
            return Pair(true, url.replace(host, replaceHost))
        }
    }
    return Pair(false, url)
}

fun getReplacedUrl(url: String?): String? {
    return replaceHostIfNeeded(url).second
}
