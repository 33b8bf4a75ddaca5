package com.dorvarex.girgir.launchtasks.tasks

import android.util.Log
import com.yy.simpleui.log.SLogCallback
import tv.athena.klog.api.KLog

/**
 * Sends simple-UI log calls to KLog by level. A null tag or message becomes an empty string.
 */
class UserImSLogCallback : SLogCallback {
    override fun onSLogWithD(tag: String?, msg: String?) {
        KLog.d(tag ?: "", msg ?: "")
    }

    override fun onSLogWithE(tag: String?, msg: String?, e: Throwable?) {
        KLog.e(tag ?: "", (msg ?: "") + if (e != null) "\n" + Log.getStackTraceString(e) else "")
    }

    override fun onSLogWithV(tag: String?, msg: String?) {
        KLog.verbose(tag ?: "", msg ?: "")
    }

    override fun onSLogWithW(tag: String?, msg: String?) {
        KLog.w(tag ?: "", msg ?: "")
    }

    override fun onSLogWithI(tag: String?, msg: String?) {
        KLog.i(tag ?: "", msg ?: "")
    }

}
