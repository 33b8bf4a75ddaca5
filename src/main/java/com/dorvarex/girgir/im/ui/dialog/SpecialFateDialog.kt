/*
 * Shows the special-fate notice. The button runs the action given through `setOnAction`, then
 * dismisses. It sets no style or window size of its own, so `BaseDialog` defaults apply.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxenternet.honeylove.R

/** Someone sent a special-fate message: the dialog's button runs the action (opening the chat) and closes it. */
class SpecialFateDialog : BaseDialog() {

    /**
     * Null until `setOnAction` is called; a tap then only closes the dialog.
     */
    private var action: (() -> Unit)? = null

    fun setOnAction(action: () -> Unit) {
        this.action = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.im_dialog_special_fate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.tv_special_fate_go).setOnClickListener {
            // The action runs before the dismiss, so it sees the dialog still attached.
            action?.invoke()
            dismissAllowingStateLoss()
        }
    }

    override fun getTagName(): String = "SpecialFateDialog"
}
