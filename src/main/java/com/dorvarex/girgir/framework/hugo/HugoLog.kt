package com.dorvarex.girgir.framework.hugo

/**
 * Switch for @DebugLog method tracing; on only for debuggable builds.
 */
object HugoLog {
    var enabled = false
        private set

    fun init(debuggable: Boolean) {
        enabled = debuggable
    }
}
