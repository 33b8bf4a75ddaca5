package com.dorvarex.girgir.personal.dialog

import android.content.Context
import com.jxenternet.honeylove.R

/** Explains the paid "found in private-chat search" (show index). */
class PayChatShowIndexDialog : PersonalTipsDialog(R.string.show_index_explain, R.string.personal_got_it, null) {
    companion object {
        fun show(context: Context?) {
            PayChatShowIndexDialog().show(context)
        }
    }
}
