package com.dorvarex.girgir.launchtasks.tasks

import com.yy.simpleui.log.SLogCallback
import tv.athena.klog.api.u16d4

/**
 * Sends simple-UI log calls to u16d4 by level. A null tag or message becomes an empty string.
 */
class UserImSLogCallback : SLogCallback {
    override fun onSLogWithD(tag: String?, msg: String?) {
        u16d4.ә(tag ?: "", msg ?: "")
    }

    override fun onSLogWithE(tag: String?, msg: String?, e: Throwable?) {
        u16d4.㔘(tag ?: "", msg ?: "")
    }

    override fun onSLogWithV(tag: String?, msg: String?) {
        u16d4.㲏(tag ?: "", msg ?: "")
    }

    override fun onSLogWithW(tag: String?, msg: String?) {
        u16d4.㐕(tag ?: "", msg ?: "")
    }

    override fun onSLogWithI(tag: String?, msg: String?) {
        u16d4.ᛔ(tag ?: "", msg ?: "")
    }

}
