/*
 * Connects ItemTouchHelper to a photo-wall contract. getMovementFlags and canDropOver limit
 * dragging to PhotoViewHolder cells. onMove reports each step's from and to adapter positions. The
 * contract is told when a photo cell is picked up and when it is let go.
 */
package com.dorvarex.girgir.home.dynamic.publish

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag to reorder the photo wall. Only photo cells move, and never onto the ADD cell;
 * swiping is off.
 */
class ItemMoveCallback(private val contract: ItemTouchHelperContract) : ItemTouchHelper.Callback() {

    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: PhotoWallAdapter.PhotoViewHolder)
        fun onRowClear(myViewHolder: PhotoWallAdapter.PhotoViewHolder)
    }

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Zero drag and swipe flags make every other holder, such as the ADD cell, impossible to
        // drag.
        if (viewHolder !is PhotoWallAdapter.PhotoViewHolder) return makeMovementFlags(0, 0)
        // All four directions are allowed, so a photo can leave its cell sideways as well as up or
        // down.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder,
                             target: RecyclerView.ViewHolder): Boolean = target is PhotoWallAdapter.PhotoViewHolder

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        // Called for each step of a drag, so crossing three cells gives three calls. Returning
        // true tells ItemTouchHelper the move took effect, so the contract has to move the item in
        // its own data.
        contract.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * Left empty because isItemViewSwipeEnabled returns false.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // In the idle state the holder can be null, so only a drag start on a photo cell is
        // reported.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is PhotoWallAdapter.PhotoViewHolder) {
            contract.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // super runs first so the view's default state is restored before the contract reacts to
        // the release.
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is PhotoWallAdapter.PhotoViewHolder) {
            contract.onRowClear(viewHolder)
        }
    }
}
