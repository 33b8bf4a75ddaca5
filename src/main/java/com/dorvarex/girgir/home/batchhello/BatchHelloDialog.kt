/*
 * Shows the batch-hello prompt as a vertical layout with a title and one button. The button only
 * closes the dialog, using dismissAllowingStateLoss so that a click after the host saved its state
 * does not throw.
 */
package com.dorvarex.girgir.home.batchhello

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxenternet.honeylove.R

/** The batch-hello prompt. */
class BatchHelloDialog : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(TextView(context).apply { setText(R.string.home_batch_hello_title) })
            addView(Button(context).apply {
                setText(R.string.home_got_it)
                setOnClickListener { dismissAllowingStateLoss() }
            })
        }
    }
}
