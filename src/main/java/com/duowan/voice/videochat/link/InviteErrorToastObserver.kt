/*
 * Logs each posted invite-error message and shows it as a toast; as an object, one shared instance
 * serves every registration.
 */
package com.duowan.voice.videochat.link

import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.util.ToastUtil
import tv.athena.klog.api.KLog

internal object InviteErrorToastObserver : Observer<String> {
    override fun onChanged(message: String?) {
        showInviteErrorToast(message)
    }

    fun showInviteErrorToast(message: String?) {
        KLog.i(
            "LinkComponent",
            "inviteErrorToastMessage $message"
        )
        ToastUtil.showToast(message)
    }
}
