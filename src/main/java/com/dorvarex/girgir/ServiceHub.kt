package com.dorvarex.girgir

import com.dorvarex.girgir.blinddate.ChatLiveStatus
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.core.IRoomServiceApi
import com.dorvarex.girgir.video.living.link.LinkImpl
import com.dorvarex.girgir.video.videochat.i.IVideoChat
import com.dorvarex.girgir.video.videochat.impl.VideoChatImpl
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.videoarea.IVideoAreaComponentApi

/**
 * The process-wide room service manager: holds the room apis (the live platform, the 1v1 call engine
 * VideoChatImpl and the link api LinkImpl are created with it) and answers where the user is (in a room, minimized,
 * in a 1v1 call, in a live room). A room page holds one more of its own for the apis of that page (BaseViewModel).
 */
class ServiceHub internal constructor() : IRoomServiceMngr {

    private val apis = CopyOnWriteArrayList<RoomServiceApiBase>()

    /** 1 = the room was left by minimizing it, 2 = any other way. */
    private var roomFrom = 0

    companion object {
        private const val TAG = "ServiceHub"

        private val hub: ServiceHub by lazy { ServiceHub().apply { addApi(LiveMidPlatform()).addApi(VideoChatImpl()).addApi(LinkImpl()) } }

        @JvmStatic
        fun getInstance(): ServiceHub = hub

        fun instance(): ServiceHub = hub
    }

    override fun clear() {
        apis.forEach { it.onDestroy() }
        apis.clear()
    }

    override fun <T : RoomServiceApiBase> onCreate(targetApiMap: List<T>) {
        targetApiMap.forEach { addApi(it) }
    }

    /** Adds and creates the api; an api of a class already held is ignored. */
    override fun addApi(api: RoomServiceApiBase): IRoomServiceMngr {
        if (apis.none { it.javaClass == api.javaClass }) {
            apis.add(api)
            api.onCreate()
        }
        return this
    }

    override fun <T : IRoomServiceApi> getApi(apiClass: Class<T>): T? = getService(apiClass)

    override fun getApis(): List<RoomServiceApiBase> = apis

    fun <T : IBaseApi> getService(clazz: Class<T>): T? = apis.firstOrNull { clazz.isInstance(it) }?.let { clazz.cast(it) }

    val videoChat: IVideoChat?
        get() = getApi(IVideoChat::class.java)

    fun getBroadcastApi(): IBroadcastComponentApi? = RoomServiceApiBase.getBroadcastApi()

    fun getVideoAreaApi(): IVideoAreaComponentApi? = RoomServiceApiBase.getVideoAreaApi()

    private val platform: ILiveMidPlatform? get() = getService(ILiveMidPlatform::class.java)

    fun isInRoom(): Boolean = platform?.componentManager?.isInRoom() == true || (getBroadcastApi()?.getLiveSid() ?: 0L) != 0L

    fun leaveRoom() {
        KLog.i(TAG, "leaveRoom sid: ${platform?.componentManager?.commonViewModel?.sid}")
        platform?.componentManager?.leaveRoom() ?: getBroadcastApi()?.stopLive()
    }

    /** A room of another business than the 1v1 audio/video call. */
    fun isLiveRoomMode(): Boolean {
        val bzType = getBroadcastApi()?.getLiveBzType() ?: 0
        return isInRoom() && bzType != ChatType.AUDIO.value && bzType != ChatType.VIDEO.value
    }

    fun isVideoChatting(): Boolean = VideoChatManager.getInstance().getLivingStatus() == ChatLiveStatus.LIVING

    fun setRoomFrom(from: Int) {
        roomFrom = from
    }

    fun isMinimized(): Boolean = roomFrom == 1
}
