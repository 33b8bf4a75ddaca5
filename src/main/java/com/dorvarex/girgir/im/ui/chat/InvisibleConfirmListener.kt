/*
 * On confirm, logs an IHiido event, asks the view model to set the given invisible flag for the
 * user's uid, and then shows a confirmation toast. The user and flag are fixed at construction, so
 * each dialog needs its own listener instance.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.data.entity.User
import com.jxenternet.honeylove.R
import tv.athena.core.axis.Axis

class InvisibleConfirmListener(
    private val user: User,
    private val fragment: ChatFragment,
    private val invisible: Boolean
): CommonDialog.Builder.OnConfirmListener {

    override fun onConfirm() {
        Axis.getService(IHiido::class.java)?.sendEvent("51002", "0005", "0")
        fragment.viewModel?.setInvisible(user.uid, invisible)
        ToastUtil.show(R.string.p2p_chat_invisible_ok)
    }
}
