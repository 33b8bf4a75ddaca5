package com.dorvarex.girgir.personal.dialog

import android.content.Context
import androidx.fragment.app.Fragment
import com.jxenternet.honeylove.R

/** Asks before the paid show-index is switched off; the answer goes to the fragment's "CloseShowIndexTipsDialog" callback. */
class CloseShowIndexTipsDialog : PersonalTipsDialog(R.string.show_index_close_confirm, R.string.personal_confirm_close, R.string.personal_cancel) {
    companion object {
        fun show(context: Context?, fragment: Fragment) {
            if (context != null) CloseShowIndexTipsDialog().show(fragment)
        }
    }
}
