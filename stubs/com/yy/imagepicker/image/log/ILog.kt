// Stand-in for the YY image picker library (com.yy.imagepicker): the picker's logger, forwarding to the callback
// the app sets.
package com.yy.imagepicker.image.log

object ILog {
    private var callback: ILogCallback? = null

    @JvmStatic
    fun init(callback: ILogCallback) {
        this.callback = callback
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        callback?.onILogWithI(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        callback?.onILogWithW(tag, msg)
    }
}
