/*
 * Shows a one-button tip explaining the paid auto-hello; with no cancel text, it sends no answer
 * to any fragment callback.
 */
package com.dorvarex.girgir.personal.dialog

import android.content.Context
import com.jxenternet.honeylove.R

/** Explains the paid auto-hello. */
class AutoHelloExplainDialog : PersonalTipsDialog(R.string.auto_hello_explain, R.string.personal_got_it, null) {
    companion object {
        fun show(context: Context?) {
            AutoHelloExplainDialog().show(context)
        }
    }
}
