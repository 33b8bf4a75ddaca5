package com.dorvarex.girgir.login.widget

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.util.AccountStateHelper
import com.jxenternet.honeylove.R

/**
 * "Last login" bubble with the avatar of that account, placed over the button used last time.
 */
class LastLoginTipView(context: Context) : LinearLayout(context) {
    var avatarView: ImageView? = null
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = AccountStateHelper.dpToPx(20)
        avatarView = ImageView(context).apply {
            setImageResource(R.drawable.login_avatar_placeholder)
            layoutParams = LayoutParams(size, size)
        }
        addView(avatarView)
        addView(TextView(context).apply {
            setText(R.string.login_last_login)
            textSize = 11f
            setTextColor(context.resources.getColor(R.color.white))
            setPadding(AccountStateHelper.dpToPx(4), 0, 0, 0)
        })
    }
}
