/*
 * The caller sets the public `targetUid`, `guard` and `onUpdate` fields before showing.
 * `onViewCreated` reads `guard` once to choose texts and the confirm behaviour. An uninvited
 * confirm calls `ChatRepository.inviteGuard`. The result comes back through its callback, which
 * either reports the new state through `onUpdate` and closes, or shows an error and lets the user
 * retry.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.data.ChatRepository
import com.girgir.proto.relation.nano.Guard
import com.jxenternet.honeylove.R

/**
 * Invites the chat partner to guard each other. The confirm sends the invitation; the new guard state goes
 * to [onUpdate]. Once invited (or guarding) there is nothing to send, so the confirm only closes.
 */
class InviteGuardDialog : BaseDialog() {

    var targetUid: Long = 0L
    var guard: Guard.GuardInfo? = null
    var onUpdate: ((Guard.GuardInfo) -> Unit)? = null

    override fun getTagName() = "InviteGuardDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_invite_guard, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any nonzero own status counts as already invited; a null `guard` counts as not invited.
        val invited = (guard?.selfStatus ?: 0L) != 0L
        view.findViewById<TextView>(R.id.tv_content).setText(if (invited) R.string.im_guard_invited else R.string.im_guard_invite_content)
        val confirm = view.findViewById<TextView>(R.id.tv_confirm)
        confirm.setText(if (invited) R.string.im_guard_ok else R.string.im_guard_invite)
        confirm.setOnClickListener {
            if (invited) {
                dismissAllowingStateLoss()
                return@setOnClickListener
            }
            // The button stays disabled while the request runs so repeated taps cannot send
            // duplicate invitations. Only the failure branch enables it again.
            confirm.isEnabled = false
            // The callback gets either the new guard info or, on failure, a null info with an
            // optional reason.
            ChatRepository.inviteGuard(targetUid) { info, reason ->
                if (info != null) {
                    ToastUtil.show(R.string.im_guard_invite_sent)
                    // `onUpdate` runs even if the dialog has been closed meanwhile, so the caller
                    // still receives the new state.
                    onUpdate?.invoke(info)
                    // The dialog is dismissed only if the fragment is still attached when the
                    // answer arrives.
                    if (isAdded) dismissAllowingStateLoss()
                } else {
                    // A null reason falls back to the generic network error text.
                    ToastUtil.show(reason ?: ResUtil.getString(R.string.core_network_error_tip))
                    confirm.isEnabled = true
                }
            }
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
