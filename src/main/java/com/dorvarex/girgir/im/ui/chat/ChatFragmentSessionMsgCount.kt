package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.im.data.IMDataRepository
import kotlinx.coroutines.flow.collectLatest
import tv.athena.klog.api.KLog

internal suspend fun ChatFragment.observeSessionRecieveMsgCount() {
    viewModel!!.let { viewModel ->
        val sessionMsg = IMDataRepository.getSessionRecieveMsgCountFlow(viewModel.uid())
        // A null flow means nothing is observed; collectLatest drops handling of an older count
        // once a newer one arrives.
        sessionMsg?.collectLatest { count ->
            KLog.i(
                TAG,
                "getSessionMsgCount $count"
            )
            setSessionMsgCount(count)
            updateUnreadBadge(count)
        }
    }
}
