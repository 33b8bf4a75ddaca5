package com.dorvarex.girgir.personal.dialog

import android.content.Context
import androidx.fragment.app.Fragment
import com.jxenternet.honeylove.R

/** Asks before the paid auto-hello is switched off; the answer goes to the fragment's "CloseAutoHelloTipsDialog" callback. */
class CloseAutoHelloTipsDialog : PersonalTipsDialog(R.string.auto_hello_close_confirm, R.string.personal_confirm_close, R.string.personal_cancel) {
    companion object {
        fun show(context: Context?, fragment: Fragment) {
            if (context != null) CloseAutoHelloTipsDialog().show(fragment)
        }
    }
}
