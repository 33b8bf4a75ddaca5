/*
 * Shows a single-button dialog when an invite-too-frequently message arrives, and its confirm
 * button leaves the chat. The message is parsed as JSON into SendInviteDialogData, which supplies
 * the dialog's title and content.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ResUtil
import tv.athena.klog.api.KLog

internal class InviteTooFrequentlyObserver(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : Observer<String> {
    override fun onChanged(message: String) {
        showInviteTooFrequentlyDialog(message)
    }

    fun showInviteTooFrequentlyDialog(message: String) {
        KLog.i(
            LinkComponent.TAG,
            "inviteTooFrequentlyMessage"
        )
        // If parsing throws, the default title and content strings are used instead, so malformed
        // text still produces a dialog.
        val d = try {
            JsonUtils.fromJson(message, LinkComponent.SendInviteDialogData::class.java)
        } catch (e: Exception) {
            LinkComponent.SendInviteDialogData(
                title = ResUtil.getString(R.string.send_invite_dialog_title_default),
                content = ResUtil.getString(R.string.send_invite_dialog_content_default)
            )
        }
        CommonDialog.Builder()
            .title(d.title)
            .content(d.content)
            .singleButton(true)
            .confirmText(ResUtil.getString(R.string.sure))
            .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                // singleButton(true) makes confirm the dialog's one button, and here it leaves the
                // chat.
                override fun onConfirm() {
                    component.leaveChat()
                }
            })
            .build()
            .show(activity)
    }
}
