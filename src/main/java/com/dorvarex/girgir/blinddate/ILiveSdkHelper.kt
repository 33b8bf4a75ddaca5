package com.dorvarex.girgir.blinddate

import android.view.ViewGroup
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.LiveRoomComponentManager

/**
 * The live SDK of the blind-date room; looking it up through Axis creates it once at start.
 */
interface ILiveSdkHelper {
    /** Creates the given room components (outside a room, e.g. for a camera preview) and inits them. */
    fun createAndInitComponent(container: ViewGroup?, components: List<Class<*>>, mode: LiveRoomBzMode): LiveRoomComponentManager?
}
