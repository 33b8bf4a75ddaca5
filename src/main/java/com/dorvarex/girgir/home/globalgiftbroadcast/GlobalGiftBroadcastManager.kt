package com.dorvarex.girgir.home.globalgiftbroadcast

import tv.athena.klog.api.KLog

/** Global gift broadcasts on the main screen; created by MainActivity.onCreate. No broadcast source exists in this app yet. */
class GlobalGiftBroadcastManager {
    init {
        KLog.i("GlobalGiftBroadcastManager", "init")
    }
}
