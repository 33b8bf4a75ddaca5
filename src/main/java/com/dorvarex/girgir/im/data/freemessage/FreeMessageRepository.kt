package com.dorvarex.girgir.im.data.freemessage

import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.jxenternet.honeylove.R

/** The first tip of a chat with a matched user. */
class FreeMessageRepository {

    /** Puts the first-chat tip into the chat with [uid] (it stays on this device) and returns it. */
    fun insertFirstSystemMsg(uid: Long): Msg = Msg(uid).apply {
        systemMsgInfo = SystemMsgInfo(ResUtil.getString(R.string.im_first_free_message_tip))
    }.also { IMDataRepository.sendMsg(it) }
}
