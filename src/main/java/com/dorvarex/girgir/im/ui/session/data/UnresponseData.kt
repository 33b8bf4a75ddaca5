package com.dorvarex.girgir.im.ui.session.data

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData

/** The entrance row to the sessions whose peers did not answer yet (AllSessionFragment's type 4). */
data class UnresponseData(val showEntrance: Boolean) : DifferData {
    override fun getItemType(): Int = 4
}
