/*
 * Turns each broadcast for a string-named group into a StrGroupBroadcast event on SlyManager. It
 * first counts the broadcast for Hiido under the default scode, using the group name as both uri
 * and count-name prefix.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IServiceStrGroupBroadcastNotify
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.StrGroupBroadcast
import tv.athena.core.sly.SlyManager
import tv.athena.util.hiido.HiidoReporter

internal object StrGroupBroadcastListener : IServiceStrGroupBroadcastNotify {

    override fun onBroadCastFromStrGroup(
        uid: Long, groupStr: String, extra: String?, extra2: String?,
        extra3: String?,  data: ByteArray?
    ) {
        HiidoReporter.reportCount(ServiceImpl.defaultScode,groupStr,"${groupStr}_Boardcast",1)
        // extra3 is not carried over, and null strings and data become empty values.
        val message = StrGroupBroadcast(uid, groupStr, extra ?: "", extra2 ?: "", data ?: byteArrayOf())
        SlyManager.post(message)
        KLog.i("ServiceImpl", "sent broadcast $message")
    }
}
