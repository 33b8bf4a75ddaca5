package com.dorvarex.girgir.im.ui.session.item

import com.dorvarex.girgir.im.ui.session.data.UnresponseData
import com.jxenternet.honeylove.R

/** Entrance to the sessions whose peers did not answer yet (type 4). */
class UnRecieveReplyItem : EntranceItem<UnresponseData>(4, R.string.im_session_un_recieve_reply)
