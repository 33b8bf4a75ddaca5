/*
 * Base for the home confirm dialogs. A subclass supplies the message, and optionally the confirm
 * text and action. onCreateDialog turns these into an AlertDialog with a confirm button and a
 * cancel button. The IDialog methods let a manager show the dialog on an activity or a fragment
 * and hear when it closes through the dismiss listener.
 */
package com.dorvarex.girgir.home.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/** A message dialog with one confirm button that DialogManager can queue. */
abstract class QueueDialog : BaseDialog(), IDialog {
    /**
     * Holds only one listener; a later setDismissListener replaces the earlier one.
     */
    private var dismissListener: (() -> Unit)? = null

    abstract fun message(): String

    open fun confirmText(): String = "好的"

    open fun onConfirm() {}

    /**
     * Cancel passes a null listener, so it only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(message())
            .setPositiveButton(confirmText()) { _, _ -> onConfirm() }
            .setNegativeButton("取消", null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        // super runs first, so the dialog has finished closing before the listener is told.
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun showByManager(act: FragmentActivity): Boolean = show(act)

    override fun showByManager(fragment: Fragment) = show(fragment)

    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    /**
     * Always true.
     */
    override fun canReplace(): Boolean = true
}
