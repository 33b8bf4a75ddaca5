// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): its logger, written to android.util.Log.
package com.yy.mobile.framework.revenuesdk.baseapi.log

import android.util.Log

object RLog {
    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String, t: Throwable?) {
        Log.e(tag, msg, t)
    }
}
