/*
 * Shows the revenue-frozen dialog through IVideoChatUIService on each change, passing two
 * callbacks that both leave the chat. The Boolean itself is not read, so false or null also show
 * it, and nothing happens when the service lookup returns null.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.dorvarex.girgir.revenue.api.videochat.IVideoChatUIService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

internal class RevenueFrozenObserver(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : Observer<Boolean> {
    override fun onChanged(show: Boolean?) {
        showRevenueFrozenDialog(show)
    }

    private fun showRevenueFrozenDialog(show: Boolean?) {
        KLog.i(
            LinkComponent.TAG,
            "showRevenueFrozenDialog"
        )
        Axis.getService(
            IVideoChatUIService::class.java
        )?.showRevenueFrozenDialog(
            activity,
            { component.leaveChat() }, { component.leaveChat() })
    }
}
