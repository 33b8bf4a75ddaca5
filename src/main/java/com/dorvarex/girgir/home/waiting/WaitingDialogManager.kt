/*
 * Queues dialogs and shows them one at a time on the current top activity, taking each next dialog
 * off the front.
 */
package com.dorvarex.girgir.home.waiting

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.AppContextHolder

/** Shows the waiting dialogs one after another on the top activity. */
object WaitingDialogManager {
    private val dialogs = ArrayList<IDialog>()

    fun setDialogs(list: List<IDialog>) {
        dialogs.clear()
        dialogs.addAll(list)
    }

    fun start() {
        // With no FragmentActivity on top, the queue is left untouched for a later start.
        val act = AppContextHolder.getTopActivity() as? FragmentActivity ?: return
        val dialog = dialogs.removeFirstOrNull() ?: return
        dialog.setDismissListener { start() }
        // Each dismissal shows the next dialog. A dialog that refuses to show is skipped at once.
        if (!dialog.showByManager(act)) start()
    }

    fun clear() {
        dialogs.clear()
    }
}
