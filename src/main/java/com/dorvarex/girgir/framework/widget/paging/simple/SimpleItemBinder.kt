package com.dorvarex.girgir.framework.widget.paging.simple

import android.view.View
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder

typealias SimpleHolder<T> = SimpleItemBinder<T>

/**
 * Shows the items of one view type in a [SimplePagingAdapter]: [itemType] must equal the
 * [DifferData.getItemType] of those items, and [layoutRes] is inflated for each row.
 */
abstract class SimpleItemBinder<T : DifferData> {
    abstract val layoutRes: Int

    open val itemType: Int = 0

    /** Row view of the latest bind. */
    var containerView: View? = null
        private set

    abstract fun onBind(item: PagingViewHolder, data: T, payloads: MutableList<Any>?)

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: PagingViewHolder, data: DifferData, payloads: MutableList<Any>?) {
        containerView = holder.itemView
        onBind(holder, data as T, payloads)
    }
}
