package com.dorvarex.girgir.revenui

import tv.athena.klog.api.KLog

/**
 * Error handler that logs a RoomUpdateBroadcast parse failure under the "RevenueImpl" tag.
 */
private object RevenueImplReceivedRevennueBroadcast2 : (Throwable) -> Unit{
    override fun invoke(it: Throwable) {
        KLog.error("RevenueImpl", "parse RoomUpdateBroadcast fail", it)
    }
}
