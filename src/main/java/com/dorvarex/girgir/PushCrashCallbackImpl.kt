package com.dorvarex.girgir

import com.dorvarex.girgir.framework.crash.ICrashCallback
import tv.athena.klog.api.KLog

/** Logs an error thrown while push starts in a non-main process; the process keeps running. */
class PushCrashCallbackImpl : ICrashCallback {
    override fun onCrash(throwable: Throwable) {
        KLog.e("PushCrashCallbackImpl", "init push failed: $throwable", throwable)
    }
}
