package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository

//插入首条系统消息
internal suspend fun ChatBusinessViewModel.sendMateFreeMessageTip() {
    // Always inserts the tip, without the session checks of sendMateFreeMessageTipNeedLet.
    val sysMsg =
        IMDataRepository.mFreeMessageRepository.insertFirstSystemMsg(uid())
    applyFreeMessageTip(sysMsg)
}
