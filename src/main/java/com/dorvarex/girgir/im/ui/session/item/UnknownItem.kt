package com.dorvarex.girgir.im.ui.session.item

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleItemBinder
import com.jxenternet.honeylove.R

/** Rows of a type this version does not know (-1) take no room. */
class UnknownItem : SimpleItemBinder<DifferData>() {
    override val layoutRes: Int
        get() = R.layout.im_item_session_unknown

    override val itemType: Int
        get() = -1

    override fun onBind(item: PagingViewHolder, data: DifferData, payloads: MutableList<Any>?) {}
}
