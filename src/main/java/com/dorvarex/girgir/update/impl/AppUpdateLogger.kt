/*
 * Adapter that forwards each ILogger call to the matching KLog level, keeping the library's tag;
 * errors also pass their throwable.
 */
package com.dorvarex.girgir.update.impl

import com.duowan.appupdatelib.logger.ILogger
import tv.athena.klog.api.KLog

/** Sends the update library's log to KLog. */
class AppUpdateLogger : ILogger {
    override fun d(tag: String, msg: String) = KLog.d(tag, msg)

    override fun i(tag: String, msg: String) = KLog.i(tag, msg)

    override fun e(tag: String, msg: String, t: Throwable?) = KLog.e(tag, msg, t)
}
