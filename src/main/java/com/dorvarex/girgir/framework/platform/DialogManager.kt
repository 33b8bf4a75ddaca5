package com.dorvarex.girgir.framework.platform

import androidx.fragment.app.FragmentActivity
import java.util.LinkedList

/**
 * Shows an activity's dialogs one after the other: the next queued dialog is shown when the
 * current one is dismissed.
 */
class DialogManager(private val activity: FragmentActivity) {
    private val queue = LinkedList<IDialog>()
    private var current: IDialog? = null

    fun addDialog(dialog: IDialog) {
        queue.addLast(dialog)
        showNext()
    }

    /** Puts the dialog at the head of the queue; it shows as soon as the current one is gone. */
    fun addDialogFirst(dialog: IDialog) {
        queue.addFirst(dialog)
        showNext()
    }

    /** Dismisses the current dialog if it allows replacing, which shows the next one. */
    fun dismissCurrent() {
        val showing = current ?: return showNext()
        if (showing.canReplace()) {
            current = null
            (showing as? android.app.Dialog)?.dismiss()
            (showing as? androidx.fragment.app.DialogFragment)?.dismissAllowingStateLoss()
            showNext()
        }
    }

    private fun showNext() {
        if (current != null || activity.isFinishing || activity.isDestroyed) return
        while (queue.isNotEmpty()) {
            val next = queue.removeFirst()
            next.setDismissListener {
                if (current === next) {
                    current = null
                    showNext()
                }
            }
            current = next
            if (next.showByManager(activity)) return
            current = null
        }
    }

    fun clear() {
        queue.clear()
        current = null
    }
}
