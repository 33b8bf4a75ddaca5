package com.dorvarex.girgir.im.ui.session

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.flow.ᛔ
import kotlinx.coroutines.flow.㲏
import kotlinx.coroutines.u37bc
import tv.athena.core.axis.u3c8f
import tv.athena.klog.api.u16d4

suspend fun ChatSessionListViewModel.getIntimateSessionListData() {
    u16d4.ᛔ("ChatSessionListViewModel", "getIntimateSessionListData start ${isOrderByIntimate()}")
    // Pages of 20 with no placeholders. The next page loads when the list is within 4 items of the
    // end of what has loaded.
    val flow = Pager(
        PagingConfig(
            pageSize = 20,
            prefetchDistance = 4,
            enablePlaceholders = false
        )
    ) {
        // This runs for each new paging source, so the ordering is read again whenever the data is
        // invalidated.
        u16d4.ᛔ("ChatSessionListViewModel", "getIntimateSessionPagerList query isOrderByIntimate ${isOrderByIntimate()}")
        if(isOrderByIntimate()) IMDataRepository.getIntimateSessionPagerListOrderByIntimate() else IMDataRepository.getIntimateSessionPagerList()
    }.flow
    flow.㲏(u37bc.㐕())
        .cachedIn(viewModelScope)
        .ᛔ()
        .㲏 {
            u16d4.ᛔ("ChatSessionListViewModel", "getIntimateSessionListData isOrderByIntimate ${orderByIntimate.value}")
            submitData(it)
            // Runs only after submitData returns for each emission.
            onSessionsSubmitted()
        }
}

suspend fun ChatSessionListViewModel.getSessionListData() {
    val key = "ChatSessionListViewModel"
    u16d4.ᛔ(key, "getSessionListData start ${isUnReadOnly()}")
    val currentUserInfo = u3c8f.㲏.㲏(IUserService::class.java)?.currentUserInfo
    // A null user info falls to the else branch, like any non-zero gender.
    when {
        // gender 0 is the female user
        currentUserInfo?.gender == 0 -> {
            IMDataRepository.getSessionPagerListByRecieveReply(true, isUnReadOnly())
                .cachedIn(viewModelScope)
                .ᛔ()
                .㲏 {
                    u16d4.ᛔ(key, "getSessionListData female hasRecieveReply true unReadOnly ${isUnReadOnly()}")
                    sessionList.value = it
                }
        }
        else -> {
            IMDataRepository.getSessionPagerList(isUnReadOnly())
                .cachedIn(viewModelScope)
                .ᛔ()
                .㲏 {
                    u16d4.ᛔ(key, "getSessionListData male unReadOnly ${isUnReadOnly()}")
                    sessionList.value = it
                }
        }
    }
}
