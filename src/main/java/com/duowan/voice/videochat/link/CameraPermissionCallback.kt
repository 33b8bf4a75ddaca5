/*
 * Runs after the camera permission result and, on grant, chains a second request for RECORD_AUDIO;
 * the pending invite is accepted only when that second request also succeeds. The inner callback
 * is registered with registerCallback before checkPermission is called, so the audio result
 * reaches it. A permanent camera denial shows the rationale dialog, a permanent audio denial shows
 * the settings dialog, and cancelling either does nothing.
 */
package com.duowan.voice.videochat.link

import android.Manifest
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

internal class CameraPermissionCallback(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : PermissionDialogUtil.Callback {
    override fun onSuccess() {
        KLog.i(
            LinkComponent.TAG,
            "camera permission granted."
        )
        PermissionDialogUtil.registerCallback(
            activity,
            object : PermissionDialogUtil.Callback {
                override fun onSuccess() {
                    // Shows the loading dialog unless isLinkAccepted is reported true.
                    if (!AccountStateHelper.isTrue(component.isLinkAccepted())) {
                        DialogHelper.showLoadingDialog(activity)
                    }
                    // When pendingInvite is null, no accept is started.
                    component.pendingInvite?.let { info ->
                        KLog.i(
                            LinkComponent.TAG,
                            "acceptLink() info: $info"
                        )
                        // accept runs in the activity's lifecycleScope, so it is cancelled if the
                        // activity is destroyed before it finishes.
                        activity.lifecycleScope.launch {
                            component.accept(info)
                        }
                    }
                }

                override fun onNeverAskAgain() {
                    KLog.i(
                        LinkComponent.TAG,
                        "RECORD_AUDIO onNeverAskAgain"
                    )
                    PermissionDialogUtil.showSettingsDialog(activity)
                }

                override fun onCancel() {}
            })

        PermissionDialogUtil.checkPermission(
            activity,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            R.string.permission_record_audio_left_top_title,
            R.string.permission_record_audio_left_top_message
        )
    }

    override fun onNeverAskAgain() {
        KLog.i(
            LinkComponent.TAG,
            "camera permission denied. onNeverAskAgain"
        )
        PermissionDialogUtil.showRationaleDialog(activity)
    }

    override fun onCancel() {}
}
