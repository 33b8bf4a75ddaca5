package com.dorvarex.girgir.framework.hugo.monitor

/**
 * Switch for the @DebugLog timing monitor; on only for debuggable builds.
 */
object HugoMonitor {
    var enabled = false
        private set

    fun init(debuggable: Boolean) {
        enabled = debuggable
    }
}
