package com.dorvarex.girgir.launchtasks.log

import tv.athena.klog.api.KLog

/** Log lines of the launch-task framework; lines below [level] are dropped. */
object LogUtils {

    enum class LogLevel { DEBUG, INFO, ERROR, NONE }

    @Volatile
    var level: LogLevel = LogLevel.INFO

    fun d(tag: String, msg: String) {
        if (level <= LogLevel.DEBUG) KLog.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (level <= LogLevel.INFO) KLog.i(tag, msg)
    }

    fun e(tag: String, msg: String, t: Throwable? = null) {
        if (level <= LogLevel.ERROR) KLog.e(tag, msg, t)
    }
}
