package com.dorvarex.girgir.framework.widget.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holder of BaseRecycleAdapter: fills its views for the item at a position. */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun initializeData(position: Int)
}
