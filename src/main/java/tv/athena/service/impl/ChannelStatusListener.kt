/*
 * Maps raw channel status codes onto ConnectStatus and stores the result in
 * ServiceImpl.connectStatus. It posts a ConnectStatusChanged event only when the status actually
 * changes, so a repeated code produces no event.
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IChannelStatusNotify
import tv.athena.core.sly.SlyManager
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.event.ConnectStatusChanged

internal object ChannelStatusListener : IChannelStatusNotify {

    override fun onStatus(code: Int) {
        // Codes outside the known range map to UNKNOWN
        val newStatus = if (code in 0..ConnectStatus.BINDED.status) {
            // Relies on ConnectStatus declaring its constants in code order up to BINDED; e.g.
            // code 2 picks the third constant.
            ConnectStatus.values()[code]
        } else {
            ConnectStatus.UNKNOWN
        }

        if (ServiceImpl.connectStatus != newStatus) {
            ServiceImpl.connectStatus = newStatus

            val message = ConnectStatusChanged(ServiceImpl.connectStatus)
            SlyManager.post(message)
            KLog.i("ServiceImpl", "Sevice Status: Sly post messsage $message")
        }
    }
}
