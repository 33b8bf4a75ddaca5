package com.dorvarex.girgir.config

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import tv.athena.klog.api.KLog

/**
 * The app's DNS once privacy is agreed: system resolution, remembering each host's last answer and falling back to it
 * when a later lookup fails.
 */
object AppDns {
    private const val TAG = "AppDns"
    private val cache = HashMap<String, List<InetAddress>>()

    @Throws(UnknownHostException::class)
    fun lookup(hostname: String?): List<InetAddress> {
        if (hostname == null) throw UnknownHostException("hostname is null")
        return try {
            Dns.SYSTEM.lookup(hostname).also { synchronized(cache) { cache[hostname] = it } }
        } catch (e: UnknownHostException) {
            val cached = synchronized(cache) { cache[hostname] } ?: throw e
            KLog.w(TAG, "lookup $hostname failed, use cached $cached")
            cached
        }
    }
}
