/*
 * Gives every item half of space on each side, so neighbours end up about space apart; with
 * integer division, space 5 gives 2 per side and 4 between items.
 */
package com.dorvarex.girgir.home.dynamic.publish

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space / 2
        outRect.right = space / 2
        outRect.bottom = space / 2
        outRect.top = space / 2
    }
}
