/*
 * Base binder for the session list's entrance rows. Each subclass fixes the item type and title
 * string and may override count; the shared layout shows that number only when it is above zero.
 */
package com.dorvarex.girgir.im.ui.session.item

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleItemBinder
import com.jxenternet.honeylove.R

/** An entrance row of the session list: a title and, when [count] gives one, an unread number. */
abstract class EntranceItem<T : DifferData>(private val type: Int, private val titleRes: Int) : SimpleItemBinder<T>() {
    override val layoutRes: Int
        get() = R.layout.im_item_session_entrance

    override val itemType: Int
        get() = type

    /**
     * Defaults to 0, so an entrance without an override, such as OfficialRecommendItem, never
     * shows a count.
     */
    open fun count(data: T): Int = 0

    override fun onBind(item: PagingViewHolder, data: T, payloads: MutableList<Any>?) {
        item.setText(R.id.tv_entrance_title, titleRes)
        val count = count(data)
        item.setText(R.id.tv_entrance_count, count.toString())
        item.bindVisibility(R.id.tv_entrance_count) { count > 0 }
    }
}
