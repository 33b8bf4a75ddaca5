// Stand-in for the tv.athena live SDK: the channel repository, which subscribes the service channel to the
// broadcasts of a room (numeric group: type ROOM_GROUP_TYPE, id the room's sid).
package tv.athena.live.channel

import tv.athena.klog.api.KLog
import tv.athena.service.api.BroadcastGroup
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceManager

object ChannelRepositiy {
    const val ROOM_GROUP_TYPE = 1L

    fun registerChannelBroadcast(sid: Long) {
        if (sid <= 0L) return
        ServiceManager.get()?.subscribeBroadcast(arrayListOf(BroadcastGroup(ROOM_GROUP_TYPE, sid)), object : ISubscribeGroupTypeCallback {
            override fun onSuccess(context: String, resultCode: Int) {
                KLog.i("ChannelRepositiy", "subscribed room $sid: $resultCode")
            }

            override fun onFail(failResult: ServiceFailResult, ex: Exception?) {
                KLog.i("ChannelRepositiy", "subscribe room $sid failed: ${failResult.code}")
            }
        })
    }
}
