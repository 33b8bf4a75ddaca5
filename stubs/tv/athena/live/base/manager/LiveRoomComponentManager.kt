// Stand-in for the tv.athena live SDK: the live-room component manager, which enters the user into a room
// (the channel) before anything is published, and leaves it. No media: entering records the room (its sid
// shared through the common view model) and answers at once; leaving also stops the broadcast. A manager made
// with a component list (createAndInitComponent) hands out those components' apis until deInitComponent.
package tv.athena.live.base.manager

import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.BroadcastComponent
import tv.athena.live.api.channel.IChannelService

class LiveRoomComponentManager(private var components: List<Class<*>> = emptyList()) {
    /** What the room's components share: the sid of the room entered, 0 when none. */
    class CommonViewModel {
        var sid: Long = 0L
    }

    val commonViewModel = CommonViewModel()

    /** Enters room sid (a positive number) as uid; a bad sid is refused. */
    fun joinRoom(uid: Long, token: String?, sid: Long, subSid: Long?, extend: String?, roomMode: Int?, bzType: Int?,
                 callback: IDataCallback<IChannelService.EnterChannelResult>?) {
        if (sid <= 0L) {
            callback?.onDataNotAvailable(-1, "bad sid $sid")
            return
        }
        commonViewModel.sid = sid
        callback?.onDataLoaded(IChannelService.EnterChannelResult(sid, uid))
    }

    fun isInRoom(): Boolean = commonViewModel.sid != 0L

    fun leaveRoom() {
        BroadcastComponent.stopLive()
        commonViewModel.sid = 0L
    }

    /** The api of a component this manager was made with (the broadcast component), null otherwise. */
    fun <T> getComponentApi(clazz: Class<T>): T? =
        if (clazz in components && clazz.isInstance(BroadcastComponent)) clazz.cast(BroadcastComponent) else null

    fun deInitComponent() {
        components = emptyList()
    }
}
