package com.dorvarex.girgir.im.ui.session.item

import com.dorvarex.girgir.framework.widget.paging.adapter.DifferData
import com.jxenternet.honeylove.R

/** Entrance to the "为你心动" likers list (type 5). */
class HeartBeatItem : EntranceItem<DifferData>(5, R.string.im_session_heart_beat)
