/*
 * Loads paged chat sessions from IMDataRepository into the view model. The intimate path builds
 * its own Pager and passes each PagingData to submitData, then calls onSessionsSubmitted. The
 * general path picks a repository flow by user gender and writes each value to sessionList. Both
 * suspend while collecting, with caching tied to viewModelScope.
 */
package com.dorvarex.girgir.im.ui.session

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

suspend fun ChatSessionListViewModel.getIntimateSessionListData() {
    KLog.i("ChatSessionListViewModel", "getIntimateSessionListData start ${isOrderByIntimate()}")
    // The factory lambda runs for each new PagingSource, so the ordering flag is read again
    // whenever the source is invalidated.
    val flow = Pager(
        PagingConfig(
            pageSize = 20,
            prefetchDistance = 4,
            enablePlaceholders = false
        )
    ) {
        KLog.i("ChatSessionListViewModel", "getIntimateSessionPagerList query isOrderByIntimate ${isOrderByIntimate()}")
        if(isOrderByIntimate()) IMDataRepository.getIntimateSessionPagerListOrderByIntimate() else IMDataRepository.getIntimateSessionPagerList()
    }.flow
    flow.flowOn(Dispatchers.IO)
        .cachedIn(viewModelScope)
        .distinctUntilChanged()
        .collectLatest {
            KLog.i("ChatSessionListViewModel", "getIntimateSessionListData isOrderByIntimate ${orderByIntimate.value}")
            submitData(it)
            onSessionsSubmitted()
        }
}

suspend fun ChatSessionListViewModel.getSessionListData() {
    val key = "ChatSessionListViewModel"
    KLog.i(key, "getSessionListData start ${isUnReadOnly()}")
    // A null service or a null user falls to the else branch, the same as any non-zero gender.
    val currentUserInfo = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
    when {
        // gender 0 is the female user
        currentUserInfo?.gender == 0 -> {
            // The unread-only flag is passed as a fixed value when the flow is requested, so this
            // collection does not follow later changes to it.
            IMDataRepository.getSessionPagerListByRecieveReply(true, isUnReadOnly())
                .cachedIn(viewModelScope)
                .distinctUntilChanged()
                .collectLatest {
                    KLog.i(key, "getSessionListData female hasRecieveReply true unReadOnly ${isUnReadOnly()}")
                    sessionList.value = it
                }
        }
        else -> {
            IMDataRepository.getSessionPagerList(isUnReadOnly())
                .cachedIn(viewModelScope)
                .distinctUntilChanged()
                .collectLatest {
                    KLog.i(key, "getSessionListData male unReadOnly ${isUnReadOnly()}")
                    sessionList.value = it
                }
        }
    }
}
