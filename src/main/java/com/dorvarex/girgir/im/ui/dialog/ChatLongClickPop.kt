package com.dorvarex.girgir.im.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.dorvarex.girgir.framework.util.dpToPx
import com.jxenternet.honeylove.R

/**
 * The menu over a long-pressed chat message: one entry per action; a tap closes the menu and
 * runs the action. While it shows ([isShowing]) the chat list does not scroll.
 */
class ChatLongClickPop(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.im_pop_chat_long_click, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    init {
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = true
    }

    /** Shows [items] (label, action) above [anchor] (below it when there is no room above). */
    fun show(anchor: View, items: List<Pair<String, () -> Unit>>) {
        val row = contentView.findViewById<LinearLayout>(R.id.ll_pop_items)
        row.removeAllViews()
        items.forEach { (label, action) ->
            row.addView(TextView(row.context).apply {
                text = label
                textSize = 14f
                setTextColor(0xFFFFFFFF.toInt())
                gravity = Gravity.CENTER
                setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10))
                setOnClickListener {
                    dismiss()
                    action()
                }
            })
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val above = location[1] >= contentView.measuredHeight
        val x = (anchor.width - contentView.measuredWidth) / 2
        val y = if (above) -(anchor.height + contentView.measuredHeight) else 0
        showAsDropDown(anchor, x, y)
    }
}
