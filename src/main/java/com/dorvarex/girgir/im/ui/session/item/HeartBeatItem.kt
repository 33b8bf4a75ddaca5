package com.dorvarex.girgir.im.ui.session.item

import com.dorvarex.girgir.im.ui.session.data.HeartBeatData
import com.jxenternet.honeylove.R

/** Entrance to the "为你心动" likers list (type 5) with the number of new likes. */
class HeartBeatItem : EntranceItem<HeartBeatData>(5, R.string.im_session_heart_beat) {
    override fun count(data: HeartBeatData): Int = data.unreadNum
}
