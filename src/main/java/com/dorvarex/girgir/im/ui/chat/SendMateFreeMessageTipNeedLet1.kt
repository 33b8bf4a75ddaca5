package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository

//会话不存在或没有聊天记录时插入首条系统消息
internal suspend fun ChatBusinessViewModel.sendMateFreeMessageTipNeedLet() {
    // The tip is inserted when no session exists, or when one exists with zero sent and zero
    // received messages.
    val freeSession = IMDataRepository.getSessionByUid(uid())

    //没有首条则发送
    if (freeSession == null) {
        val sysMsg =
            IMDataRepository.mFreeMessageRepository.insertFirstSystemMsg(uid())
        applyFreeMessageTip(sysMsg)
        // Returning here keeps the counter check off a null session.
        return
    }


    //如果没有聊天记录则发送
    if (freeSession.sendMsgNum == 0 && freeSession.recieveMsgNum == 0) {
        val sysMsg =
            IMDataRepository.mFreeMessageRepository.insertFirstSystemMsg(uid())
        applyFreeMessageTip(sysMsg)
    }
}
