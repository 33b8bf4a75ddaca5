/*
 * Turns each unicast push from the channel into a Unicast event on SlyManager, after counting it
 * for Hiido under the default scode, keyed by server name and payload.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IServiceUnicastNotify
import tv.athena.klog.api.KLog
import tv.athena.service.api.event.Unicast
import tv.athena.core.sly.SlyManager
import tv.athena.util.hiido.HiidoReporter

internal object UnicastListener : IServiceUnicastNotify {

    override fun onUnicast(uid: Long, serverName: String, payload: String?, extra: String?, data: ByteArray?) {
        // The count name uses payload before the null fallback, so a null payload gives
        // "null_Unicast".
        HiidoReporter.reportCount(ServiceImpl.defaultScode,serverName,"${payload}_Unicast",1)
        val message = Unicast(uid, serverName, payload ?: "", data ?: byteArrayOf())
        SlyManager.post(message)
        KLog.i("ServiceImpl", "sent unicast $message")
    }
}
