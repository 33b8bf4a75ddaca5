package com.dorvarex.girgir.framework.widget.paging.adapter

/**
 * An item of a [PagingAdapter]. The diff compares items through these two checks, and
 * [getItemType] picks the view type (and so the binder) that shows the item.
 */
interface DifferData {
    fun areItemsTheSame(data: DifferData): Boolean = this == data

    fun areContentsTheSame(data: DifferData): Boolean = this == data

    fun getItemType(): Int = 0
}
