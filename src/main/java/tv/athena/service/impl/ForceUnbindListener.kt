/*
 * Forwards a forced unbind from the channel to the IBindCallback given at bind time as onKickOut,
 * turning a null info into "".
 */
package tv.athena.service.impl

import com.yy.platform.baseservice.IChannelListener.IForceUnBindNotify
import tv.athena.service.api.IBindCallback

internal class ForceUnbindListener(private val callback: IBindCallback) : IForceUnBindNotify {

    override fun onForceOut(uid: Long, reason: Int, info: String?) {
        callback.onKickOut(uid, reason, info ?: "")
    }
}
