package com.dorvarex.girgir.video

import tv.athena.klog.api.KLog

/** Reports of the 1v1 call: a gift send's outcome ("1" sent, "0" failed) with the gift's type. */
object VideoReporter {
    fun report(result: String, giftType: Int) {
        KLog.i("VideoReporter", "gift send result=$result type=$giftType")
    }
}
