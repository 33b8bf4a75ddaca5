/*
 * Logs its own creation and builds room component managers from a list of component classes.
 */
package com.dorvarex.girgir.blinddate

import android.view.ViewGroup
import tv.athena.klog.api.KLog
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.LiveRoomComponentManager

/**
 * The live SDK helper; created by the first lookup (MainLaunchTask.initLiveSdk).
 */
class LiveSdkHelperImpl : ILiveSdkHelper {
    init {
        KLog.i("LiveSdkHelperImpl", "live sdk created")
    }

    override fun createAndInitComponent(container: ViewGroup?, components: List<Class<*>>, mode: LiveRoomBzMode): LiveRoomComponentManager {
        KLog.i("LiveSdkHelperImpl", "createAndInitComponent $components $mode")
        // The container and mode are only logged. The manager is built from the classes alone, and
        // the result is never null.
        return LiveRoomComponentManager(components)
    }
}
