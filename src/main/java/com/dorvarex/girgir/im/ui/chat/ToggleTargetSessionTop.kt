/*
 * Sets a stored session's isTop to 0 when hasBeenTop is true and to 1 otherwise, saving only when
 * that changes it.
 */
package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository

import tv.athena.klog.api.KLog

internal suspend fun toggleTargetSessionTop(hasBeenTop: Boolean, uid: Long) {
    val toggle = if (hasBeenTop) 0 else 1
    // A uid with no stored session is left alone, and an unchanged flag is only logged.
    IMDataRepository.getSessionByUid(uid)?.let {
        if (it.isTop == toggle) {
            KLog.i("ChatBusinessViewModel", "makeTargetSessionTop but session $uid has been $toggle. ignored")
        } else {
            IMDataRepository.insertSession(it.apply {
                isTop = toggle
            })
        }
    }
}
