package com.dorvarex.girgir.framework.util

/** The user agent the app's web views send (set once at start). */
object UserAgentHelper {
    var userAgent: String? = null
        private set

    fun setUserAgent(ua: String) {
        userAgent = ua
    }
}
