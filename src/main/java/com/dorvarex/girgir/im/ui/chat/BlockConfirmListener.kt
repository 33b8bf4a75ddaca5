/*
 * On confirm, logs a stats event whose value depends on the direction, then toggles the block
 * through the fragment's view model only when the current state differs from the one asked for.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.entity.User
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

/** Confirms blocking ([isBlock]) or unblocking [user]. */
class BlockConfirmListener(
    private val user: User,
    private val fragment: ChatFragment,
    private val isBlock: Boolean
) : CommonDialog.Builder.OnConfirmListener {
    override fun onConfirm() {
        Axis.getService(IHiido::class.java)?.sendEvent("51002", "0006", if (isBlock) "0" else "2")
        KLog.i(fragment.TAG, "block ${user.uid} $isBlock")
        // toggleBlock flips the state, so calling it when already in the wanted state would undo
        // it; the check makes a repeat confirm harmless, and a null view model skips the toggle.
        if (fragment.viewModel?.isBlocked() != isBlock) fragment.viewModel?.toggleBlock(fragment.requireContext())
    }
}
