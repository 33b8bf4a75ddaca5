package com.dorvarex.girgir.framework.crash

import tv.athena.klog.api.KLog

/** Receives the error of a guarded block. */
interface ICrashCallback {
    fun onCrash(throwable: Throwable)
}

/**
 * Runs a block and keeps its exception from crashing the app: the error is logged and handed to
 * the optional handler.
 */
object CrashGuard {
    private const val TAG = "CrashGuard"

    val instance: CrashGuard
        get() = this

    fun tryRun(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) {
        try {
            block()
        } catch (t: Throwable) {
            KLog.e(TAG, "guarded block failed", t)
            onError?.invoke(t)
        }
    }

    fun safeRun(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = tryRun(block, onError)

    fun runSafely(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = tryRun(block, onError)

    fun catchCrash(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = tryRun(block, onError)

    fun catchCrash(block: () -> Unit) = tryRun(block, null)

    fun tryCatch(block: () -> Unit, onError: ((Throwable) -> Unit)? = null) = tryRun(block, onError)

    fun guard(block: () -> Unit, callback: ICrashCallback?) = tryRun(block) { callback?.onCrash(it) }
}
