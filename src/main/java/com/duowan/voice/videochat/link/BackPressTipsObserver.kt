/*
 * Reacts to a Boolean back-press signal from the link component. On true it first clears the
 * signal, then leaves the chat at once if the link status is END, or otherwise asks through a
 * confirm dialog whether to quit. Confirming calls exitLink and cancelling calls setChatMode(0).
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import tv.athena.klog.api.KLog

internal class BackPressTipsObserver(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        showBackPressTipsDialog(value)
    }

    private fun showBackPressTipsDialog(value: Boolean) {
        KLog.i(
            LinkComponent.TAG,
            "showBackPressTipsDialog"
        )
        if (value) {
            // The signal is reset to false before anything else so the same press is not handled
            // twice; the false value that then arrives does nothing.
            component.getBackPressTips().value = false

            when (component.getLinkStatus().value) {
                LinkStatus.END -> {
                    component.leaveChat()
                    return
                }
                else -> {

                }
            }
            CommonDialog.Builder()
                .content(activity.getString(R.string.call_quittheroom))
                .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        component.exitLink()
                    }
                })
                .onCancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        component.setChatMode(0)
                    }
                })
                .build()
                .show(activity)
        }
    }
}
