// Stand-in for the YY simple-UI library (com.yy.simpleui): the library's logger, forwarding to the app's callback.
package com.yy.simpleui.log

object SLog {
    private var callback: SLogCallback? = null

    @JvmStatic
    fun init(callback: SLogCallback) {
        this.callback = callback
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        callback?.onSLogWithI(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String, e: Throwable?) {
        callback?.onSLogWithE(tag, msg, e)
    }
}
