/*
 * Sends a BaseDialog through the activity's DialogManager, wrapped in an IDialog that reports
 * dismissal when the dialog's lifecycle is destroyed. With no manager, the dialog is shown at
 * once.
 */
package com.dorvarex.girgir.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/** Shows [dialog] through the activity's DialogManager: now, or once the dialogs before it are dismissed. */
fun BaseActivity.showDialogInQueue(dialog: BaseDialog) {
    val manager = mDialogManager
    if (manager != null) manager.addDialog(QueuedDialog(dialog)) else dialog.show(this)
}

private class QueuedDialog(private val dialog: BaseDialog) : IDialog {
    private var dismissListener: (() -> Unit)? = null

    init {
        // The manager hears of the dismissal only at ON_DESTROY, so a dialog that is hidden but
        // not destroyed keeps the dialogs after it waiting.
        dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismissListener?.invoke()
        })
    }

    override fun showByManager(act: FragmentActivity): Boolean = dialog.show(act)

    override fun showByManager(fragment: Fragment) = dialog.show(fragment)

    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun canReplace() = false
}
