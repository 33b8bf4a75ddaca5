/*
 * Adds a divider decoration. getItemOffsets reserves the space under each row, and onDraw paints
 * it.
 */
package com.dorvarex.girgir.music.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws a line of [dimen] px in [color] below each row but the last. */
fun RecyclerView.addDivider(dimen: Int, color: Int) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        private val paint = Paint().apply { this.color = color }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With 5 items, position 4 is the last and gets no space. With no adapter the count is
            // 0, so no position matches.
            val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
            outRect.set(0, 0, 0, if (last) 0 else dimen)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Paints under every attached child but the last one attached, in the gap the offsets
            // reserved.
            for (i in 0 until parent.childCount - 1) {
                val child = parent.getChildAt(i)
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + dimen).toFloat(), paint)
            }
        }
    })
}
