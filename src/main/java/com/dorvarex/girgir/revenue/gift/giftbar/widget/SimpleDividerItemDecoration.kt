/*
 * Draws a divider drawable under each visible child of a RecyclerView, inset 20 raw pixels from
 * both sides. It draws after the children, so the divider sits on top of them.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.widget

import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

import com.dorvarex.girgir.framework.util.ResUtil

class SimpleDividerItemDecoration : RecyclerView.ItemDecoration() {
    private var mDivider: Drawable? = null

    init {
        mDivider  = ResUtil.getDrawable(2131166415)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = 20
        val right: Int = parent.width - 20
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // For example, a child with bottom 100, bottom margin 0 and a divider of intrinsic
            // height 2 gets a divider from y 100 to 102. No item offset reserves this space, so
            // the divider overlaps whatever lies below the row.
            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + (mDivider?.getIntrinsicHeight() ?: 0)
            mDivider?.setBounds(left, top, right, bottom)
            mDivider?.draw(c)
        }
    }
}
