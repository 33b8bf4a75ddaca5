/*
 * Lets a holder written against getLayoutId and onBindItem act as a SimpleItemBinder. layoutRes
 * calls getLayoutId on every read, and onBind passes the same holder, item and payloads to
 * onBindItem.
 */
package com.dorvarex.girgir.framework.widget.paging.simple

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingHolder
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder

/**
 * [SimpleItemBinder] for any [DifferData], with the layout given by [getLayoutId].
 */
abstract class SimplePagingHolder : SimpleItemBinder<DifferData>() {
    abstract fun getLayoutId(): Int

    abstract fun onBindItem(helper: PagingHolder, data: DifferData, payloads: List<Any>?)

    override val layoutRes: Int
        get() = getLayoutId()

    override fun onBind(item: PagingViewHolder, data: DifferData, payloads: MutableList<Any>?) {
        onBindItem(item, data, payloads)
    }
}
