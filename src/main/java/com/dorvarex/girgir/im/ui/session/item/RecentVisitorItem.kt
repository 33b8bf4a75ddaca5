package com.dorvarex.girgir.im.ui.session.item

import com.dorvarex.girgir.im.ui.session.data.RecentVisitorData
import com.jxenternet.honeylove.R

/** Entrance to the recent visitors (type 0) with their unread number. */
class RecentVisitorItem : EntranceItem<RecentVisitorData>(0, R.string.im_session_recent_visitor) {
    override fun count(data: RecentVisitorData): Int = data.unreadNum
}
