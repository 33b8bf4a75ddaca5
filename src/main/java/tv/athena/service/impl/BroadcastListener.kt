/*
 * Turns each numeric-group broadcast from the channel into a Broadcast event on SlyManager. It
 * first counts the broadcast for Hiido under the default scode, with the group id as the uri.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IServiceBroadcastNotify
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Broadcast
import tv.athena.core.sly.SlyManager
import tv.athena.util.hiido.HiidoReporter

internal object BroadcastListener : IServiceBroadcastNotify {

    override fun onBroadCast(
        uid: Long, groupId: Long, eventId: Long, extra: String?,
        extra2: String?, extra3: String?, data: ByteArray?
    ) {
        HiidoReporter.reportCount(ServiceImpl.defaultScode,groupId.toString(),"${eventId}_Boardcast",1)
        // extra3 is not carried into the event, and null strings and data become empty values.
        val message = Broadcast(uid, groupId, eventId, extra ?: "", extra2 ?: "", data ?: byteArrayOf())
        SlyManager.post(message)
        KLog.i("ServiceImpl", "sent broadcast $message")
    }
}
