/*
 * Shows the frozen-wallet notice as a confirm and cancel dialog and runs the caller's matching
 * Runnable for the button pressed.
 */
package com.dorvarex.girgir.revenue.impl.videochat

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.revenue.api.videochat.IVideoChatUIService
import com.jxenternet.honeylove.R

class VideoChatUIServiceImpl : IVideoChatUIService {
    override fun showRevenueFrozenDialog(activity: FragmentActivity, onConfirm: Runnable, onCancel: Runnable) {
        // With setCancelable(false) the dialog is meant to be left through its two buttons, which
        // run onConfirm or onCancel.
        CommonDialog.Builder()
            .setContent(activity.getString(R.string.video_chat_wallet_frozen))
            .setConfirmText(activity.getString(R.string.video_chat_dialog_confirm))
            .setCancelText(activity.getString(R.string.cancel))
            .setCancelable(false)
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                // The listener only forwards to the caller's Runnable; the dialog itself holds no
                // result.
                override fun onConfirm() = onConfirm.run()
            })
            .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() = onCancel.run()
            })
            .build()
            .show(activity)
    }
}
