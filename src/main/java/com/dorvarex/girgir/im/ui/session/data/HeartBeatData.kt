package com.dorvarex.girgir.im.ui.session.data

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData

/** The "为你心动" row of the session list (AllSessionFragment's type 5): the likes not yet seen. */
data class HeartBeatData(val unreadNum: Int) : DifferData {
    override fun getItemType(): Int = 5
}
