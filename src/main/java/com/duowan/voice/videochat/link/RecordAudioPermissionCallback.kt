/*
 * Handles the RECORD_AUDIO permission result on its own. On grant it shows the loading dialog
 * unless the link is already accepted, then accepts the pending invite if one exists. A permanent
 * denial opens the settings dialog, and a cancel does nothing.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.dorvarex.girgir.framework.widget.dialog.DialogHelper
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

internal class RecordAudioPermissionCallback(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : PermissionDialogUtil.Callback {
    override fun onSuccess() {
        if (!AccountStateHelper.isTrue(component.isLinkAccepted())) {
            DialogHelper.showLoadingDialog(activity)
        }
        component.pendingInvite?.let { info ->
            KLog.i(
                LinkComponent.TAG,
                "acceptLink() info: $info"
            )
            // The launched accept is cancelled along with the activity's lifecycleScope.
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
}
