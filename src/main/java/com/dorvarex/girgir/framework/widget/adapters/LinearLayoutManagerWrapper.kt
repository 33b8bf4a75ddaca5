package com.dorvarex.girgir.framework.widget.adapters

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that survives adapter data changing under a running layout (the
 * "inconsistency detected" crash is caught and the pass is dropped).
 */
open class LinearLayoutManagerWrapper @JvmOverloads constructor(
    context: Context,
    orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The adapter changed during layout; the next pass lays out the new data.
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
