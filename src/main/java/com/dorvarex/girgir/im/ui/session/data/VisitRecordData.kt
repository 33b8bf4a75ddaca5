package com.dorvarex.girgir.im.ui.session.data

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.dorvarex.girgir.im.ui.session.holder.VISIT_RECORD_NOTICE

/** The recent-visitor row of the session list: the latest visitors' names and the visits not yet seen. */
data class VisitRecordData(val visiter: String, val unReadSum: Int) : DifferData {
    override fun getItemType(): Int = VISIT_RECORD_NOTICE
}
