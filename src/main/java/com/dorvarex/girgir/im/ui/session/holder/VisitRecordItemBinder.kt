/*
 * Binds the visit-record row: its prompt text depends on the visiter field, and a red dot follows
 * the unread count.
 */
package com.dorvarex.girgir.im.ui.session.holder

import com.dorvarex.girgir.framework.widget.paging.adapter.PagingViewHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimpleItemBinder
import com.dorvarex.girgir.im.ui.session.data.VisitRecordData
import com.jxenternet.honeylove.R

/**
 * 访客记录气泡
 */
class VisitRecordItemBinder : SimpleItemBinder<VisitRecordData>() {

    override val layoutRes: Int
        get() = 2131427608

    override val itemType: Int
        get() = VISIT_RECORD_NOTICE

    override fun onBind(item: PagingViewHolder, data: VisitRecordData, payloads: MutableList<Any>?) {
        // Only an exactly empty string counts as no visitors; any other value shows the interest
        // text.
        if (data.visiter == "") {
            item.setText(R.id.tv_content, "暂时没人来过，主动聊天才能交到朋友哦")
        } else {
            item.setText(R.id.tv_content, "ta们都对你很感兴趣哦")
        }
        // Any nonzero count, negative included, shows the dot.
        if (data.unReadSum == 0) {
            item.setGone(R.id.vw_red)
        } else {
            item.setVisible(R.id.vw_red)
        }
    }

}
