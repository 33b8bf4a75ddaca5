package com.dorvarex.girgir

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.core.base.BaseViewModel
import tv.athena.klog.api.KLog
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.link_mic.ILinkMicApi
import tv.athena.live.api.videoarea.IVideoAreaComponentApi
import tv.athena.live.base.manager.LiveRoomComponentManager

/**
 * The live room of a room page of [sourceType]: the components of the app's live platform (held by
 * ServiceHub). When the page's apis are destroyed, the room the page entered is left, unless the
 * call was minimized.
 */
class LiveRoomApi(private val owner: LifecycleOwner, private val viewModel: BaseViewModel, val sourceType: LiveSourceType) :
    RoomServiceApiBase(), ILiveMidPlatform {

    private val platform: ILiveMidPlatform? get() = ServiceHub.getInstance().getService(LiveMidPlatform::class.java)

    override var livePlatformInited: Boolean
        get() = platform?.livePlatformInited ?: false
        set(value) {
            platform?.livePlatformInited = value
        }

    override val componentManager: LiveRoomComponentManager? get() = platform?.componentManager

    override val broadcastApi: IBroadcastComponentApi? get() = platform?.broadcastApi

    override val linkMicApi: ILinkMicApi? get() = platform?.linkMicApi

    override val adminApi: AdminApi? get() = platform?.adminApi

    override val videoAreaComponentApi: IVideoAreaComponentApi? get() = platform?.videoAreaComponentApi

    override fun onDestroy() {
        val manager = componentManager ?: return
        // A minimized call goes on without its page.
        if (manager.isInRoom() && manager.commonViewModel.sid == viewModel.getSid() && !ServiceHub.getInstance().isMinimized()) {
            KLog.i("LiveRoomApi", "$sourceType page closed, leave room ${viewModel.getSid()}")
            manager.leaveRoom()
        }
    }
}
