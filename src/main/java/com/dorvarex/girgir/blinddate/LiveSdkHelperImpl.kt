package com.dorvarex.girgir.blinddate

import tv.athena.klog.api.KLog

/**
 * The live SDK helper; created by the first lookup (MainLaunchTask.initLiveSdk).
 */
class LiveSdkHelperImpl : ILiveSdkHelper {
    init {
        KLog.i("LiveSdkHelperImpl", "live sdk created")
    }
}
