// Stand-in for the MultiAdapter library (net.multiadapter.lib.extension): a LinearLayoutManager that survives the
// "inconsistency detected" IndexOutOfBoundsException RecyclerView throws when data changes during a layout pass.
package net.multiadapter.lib.extension

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class LinearLayoutManagerWrapper(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("LinearLayoutManagerWrapper", "onLayoutChildren", e)
        }
    }
}
