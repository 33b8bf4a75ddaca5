package com.dorvarex.girgir.im.ui.chat

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.adapters.LinearLayoutManagerWrapper

/**
 * Vertical scrolling follows the fragment's long-press popup, which is read again on every scroll
 * check.
 */
internal class ChatFragmentLayoutManager(private val recyclerView: RecyclerView, context: Context, orientation: Int, reverseLayout: Boolean, private val fragment: ChatFragment) :
    LinearLayoutManagerWrapper(context, orientation, reverseLayout) {

    override fun canScrollVertically(): Boolean {
        // 长按菜单显示时禁止列表滑动
        return fragment.chatLongClickPop == null || !fragment.chatLongClickPop!!.isShowing
    }
}
