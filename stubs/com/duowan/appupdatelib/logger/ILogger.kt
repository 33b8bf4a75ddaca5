// Stand-in for the duowan app-update SDK (com.duowan.appupdatelib): the log the SDK writes to.
package com.duowan.appupdatelib.logger

interface ILogger {
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun e(tag: String, msg: String, t: Throwable? = null)
}
