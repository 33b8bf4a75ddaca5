package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.girgir.proto.nano.FindYouPrivilege
import com.jxenternet.honeylove.R

/**
 * The "open intimate chat" page of IntimateChatDialog: the peer's avatar, what a flipped chat takes
 * (or how long the running one lasts) and its button: invite for a woman, open or extend for a man.
 */
class IntimateChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val avatar = ImageView(context)
    private val info = TextView(context)
    private val button = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val size = (56 * resources.displayMetrics.density).toInt()
        addView(avatar, LayoutParams(size, size))
        addView(info, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        button.setBackgroundResource(R.drawable.im_intimate_value_bg)
        button.isSelected = true
        button.setTextColor(resources.getColor(R.color.color_FFFFFF, null))
        button.setPadding(size / 3, size / 8, size / 3, size / 8)
        addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { topMargin = size / 4 })
    }

    /** Shows [config] for a woman ([isFemale]) or a man; the button runs [action]. */
    fun updateData(isFemale: Boolean, config: FindYouPrivilege.QueryFlippedRemindInfoResp, mRightImageUrl: String, action: () -> Unit) {
        GlideUtils.load(avatar, mRightImageUrl)
        val running = config.validTime > 0
        info.text = if (running) context.getString(R.string.im_intimate_running, (config.validTime / 60_000).toString())
        else context.getString(R.string.im_intimate_price, config.priceTitle.replace("[diamond]", "钻"))
        button.setText(when {
            isFemale -> R.string.im_intimate_invite
            running -> R.string.im_intimate_extend
            else -> R.string.im_intimate_open
        })
        button.setOnClickListener { action() }
    }
}
