/*
 * Passes a millisecond time from the observed LiveData to the chat view's face-mask progress
 * indicator. The update happens only while the revenue source reports free time above zero and
 * faceMaskStatus is 1, and both times are converted to seconds first.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.duowan.voice.videochat.facemask.FaceMaskDataSource
import com.duowan.voice.videochat.revenue.IRevenueDS
import tv.athena.klog.api.KLog

class LinkComponent9(
    private val revenueDs: IRevenueDS?,
    val activity: FragmentActivity,
    private val linkComponent: LinkComponent
) : Observer<Long> {
    override fun onChanged(value: Long) {
        updateFaceMaskProgress(value)
    }

    private fun updateFaceMaskProgress(time: Long) {
        // revenueDs is nullable in the constructor but is dereferenced with !!, so it must be
        // non-null whenever a value arrives.
        if (revenueDs!!.getFreeTime() > 0) {
            // A null faceMaskStatus skips the update.
            linkComponent.faceMaskStatus?.apply {
                if (this == 1) {
                    KLog.i(LinkComponent.logTag(), "updateFaceMaskProgressViewStatus $revenueDs")
                    // Integer division truncates, so 65400 ms becomes 65 s, and an expire time of
                    // 120000 becomes 120.
                    linkComponent.chatView()?.updateFaceMaskProgressViewStatus(
                        FaceMaskDataSource.FaceMaskProgressViewStatus(
                            (time / 1000).toInt(),
                            revenueDs!!.getExpireTime() / 1000
                        )
                    )
                }
            }
        }
    }
}
