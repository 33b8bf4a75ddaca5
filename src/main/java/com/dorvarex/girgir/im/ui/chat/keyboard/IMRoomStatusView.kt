/*
 * Shows a tip bar that colors the tip text after its first full-width comma and reports an
 * analytics event whenever it becomes visible. It forwards taps on the tip to one listener. The
 * constructor inflates the layout and styles the text. A posted step then widens the touch area
 * through the parent view. The listener is dropped on detach, so it must be set again after the
 * view is re-attached.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dorvarex.girgir.framework.util.DensityUtils
import com.dorvarex.girgir.framework.util.ResUtil as ResourceUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.jxenternet.honeylove.R

import tv.athena.core.axis.Axis

/**
 * - 描 述 : 要去房间查看状态的通知View
 */
class IMRoomStatusView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    View.OnClickListener {

    private var mOnViewClickListener: ViewClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.im_room_status_view, this, true)
        setupTipsText()
    }

    /**
     * changedView may be this view or an ancestor. The event is sent on every change that leaves
     * it VISIBLE, so repeated hide and show cycles report each time.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            Axis.getService(IHiido::class.java)?.sendEvent("20607", "0001")
        }
    }

    /**
     * 设置提示文本
     */
    private fun setupTipsText() {
        val text = ResourceUtils.getString(R.string.im_in_room_tips)
        val span = SpannableString(text)
        // With no full-width comma, indexOf gives -1 and the span starts at 0, coloring the whole
        // text. With a comma at index 3, coloring starts at 4 and runs to the end.
        span.setSpan(ForegroundColorSpan(Color.parseColor("#FF7333")), text.indexOf("，", startIndex = 0,ignoreCase = false) + 1, span.length, 34)
        findViewById<TextView>(R.id.im_room_status_tips_tv).text = span
        findViewById<TextView>(R.id.im_room_status_tips_tv).setOnClickListener(this)
        // 扩展该View的可点击区域
        this.post {
            val rect = Rect()
            this@IMRoomStatusView.getHitRect(rect)
            val extend = DensityUtils.dp(5)
            rect.top -= extend
            rect.right += extend
            (parent as? View)?.touchDelegate = TouchDelegate(rect, this@IMRoomStatusView)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mOnViewClickListener = null
    }

    fun setOnViewClickListener(l: ViewClickListener?) {
        mOnViewClickListener = l
    }

    /**
     * Only the tips TextView registers this. With no listener set, the tap does nothing.
     */
    override fun onClick(v: View?) {
        mOnViewClickListener?.onClick()
    }

    companion object {
        /**
         * - 描 述 : 该View所响应的点击事件回调
         */
        interface ViewClickListener {
            fun onClick()
        }
    }
}
