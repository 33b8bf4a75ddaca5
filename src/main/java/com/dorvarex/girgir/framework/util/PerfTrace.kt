package com.dorvarex.girgir.framework.util

import android.os.SystemClock
import tv.athena.klog.api.KLog

/**
 * Startup timing: logs each point with the time since the first one and since the previous one.
 */
object PerfTrace {
    private const val TAG = "PerfTrace"
    private var startTime = 0L
    private var lastTime = 0L

    @Synchronized
    fun mark(point: String) {
        val now = SystemClock.elapsedRealtime()
        if (startTime == 0L) {
            startTime = now
            lastTime = now
        }
        KLog.i(TAG, "$point total:${now - startTime}ms step:${now - lastTime}ms")
        lastTime = now
    }

    fun log(point: String) = mark(point)

    fun trace(point: String) = mark(point)

    fun record(point: String) = mark(point)
}
