/*
 * Runnable that shows one queued special-fate dialog per run and opens a chat with that pending
 * user when the dialog's action fires.
 */
package com.dorvarex.girgir.im.ui.session

import android.content.Context
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.home.showDialogInQueue
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.dialog.SpecialFateDialog

internal class SpecialFateTask(
    private val viewModel: ChatSessionListViewModel,
    private val context: Context?
) : Runnable {

    override fun run() {

        val pendingUids = viewModel.pendingUids
        // An empty list makes the run do nothing. The uid is removed before the context check, so
        // it is dropped even when no dialog can be shown.
        pendingUids.getOrNull(0)?.also { uid ->
            pendingUids.remove(uid)
            (context as? BaseActivity)?.apply {

                showDialogInQueue(SpecialFateDialog().apply {
                    setOnAction {
                        ChatActivity.start(context, uid, ChatFrom.SPECIAL_FATE)
                    }
                })
            }
        }

    }
}
