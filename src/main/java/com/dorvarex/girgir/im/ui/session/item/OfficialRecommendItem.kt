package com.dorvarex.girgir.im.ui.session.item

import com.dorvarex.girgir.im.ui.session.data.IMRecommendUserData
import com.jxenternet.honeylove.R

/** Entrance to the official recommendations (type 1). */
class OfficialRecommendItem : EntranceItem<IMRecommendUserData>(1, R.string.im_session_official_recommend)
