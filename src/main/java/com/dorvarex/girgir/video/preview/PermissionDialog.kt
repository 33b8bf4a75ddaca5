package com.dorvarex.girgir.video.preview

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.jxenternet.honeylove.R

/**
 * Explains why a video call needs the camera, the microphone and the phone state before they are
 * asked for: confirming runs [setOnConfirm]'s action, cancelling runs [setOnDismiss]'s.
 */
class PermissionDialog {
    private var reportEvent = false
    private var onConfirm: Runnable? = null
    private var onDismiss: Runnable? = null
    private var dialog: CommonDialog? = null

    val isShowing: Boolean get() = dialog?.dialog?.isShowing == true

    /** Whether the permission request that follows reports its result to the statistics. */
    fun setReportEvent(report: Boolean) {
        reportEvent = report
    }

    fun setOnConfirm(action: Runnable) {
        onConfirm = action
    }

    fun setOnDismiss(action: Runnable) {
        onDismiss = action
    }

    fun show(activity: FragmentActivity) {
        dialog = CommonDialog.Builder()
            .setTitle(activity.getString(R.string.video_permission_dialog_title))
            .setContent(activity.getString(R.string.video_permission_dialog_content))
            .setConfirmText(activity.getString(R.string.video_chat_dialog_confirm))
            .setCancelText(activity.getString(R.string.cancel))
            .setCancelable(false)
            .setOnConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    onConfirm?.run()
                }
            })
            .setOnCancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    onDismiss?.run()
                }
            })
            .build()
            .also { it.show(activity) }
    }
}
