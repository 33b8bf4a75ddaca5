/*
 * Multi-type paging adapter. An item's getItemType becomes its view type, and that type picks the
 * registered SimpleItemBinder, which gives the layout to inflate and binds the row.
 */
package com.dorvarex.girgir.framework.widget.paging.simple

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder

/**
 * [PagingAdapter] that shows each item with the binder registered for its item type.
 */
open class SimplePagingAdapter(vararg binders: SimpleItemBinder<*>) : PagingAdapter<DifferData>() {

    private val binders = HashMap<Int, SimpleItemBinder<*>>()

    init {
        // Here binders is the constructor's vararg, which shadows the map property. Each binder is
        // keyed by its itemType, and a later binder replaces an earlier one of the same type.
        binders.forEach { addItemBinder(it) }
    }

    fun addItemBinder(binder: SimpleItemBinder<*>) {
        binders[binder.itemType] = binder
    }

    /**
     * When peek finds no item at the position, the row gets type 0, the default itemType of a
     * binder.
     */
    override fun getItemViewType(position: Int): Int = peek(position)?.getItemType() ?: 0

    /**
     * A view type with no registered binder fails as soon as its row is created or bound.
     */
    private fun binderOf(viewType: Int): SimpleItemBinder<*> =
        binders[viewType] ?: throw IllegalStateException("no binder for item type $viewType")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagingViewHolder =
        createHolder(LayoutInflater.from(parent.context).inflate(binderOf(viewType).layoutRes, parent, false))

    override fun onBindViewHolder(holder: PagingViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())

    override fun onBindViewHolder(holder: PagingViewHolder, position: Int, payloads: MutableList<Any>) {
        // When no item is found, the row keeps whatever it showed before.
        val item = getItem(position) ?: return
        binderOf(holder.itemViewType).bind(holder, item, payloads)
    }
}
