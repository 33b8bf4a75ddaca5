/*
 * Loads pages of recent visitors through ChatRepository and publishes each outcome to
 * resultLiveData as a LoadDataResult. loadData checks the network first, resets the page counter
 * on a refresh, and passes a non-null response to buildResult. buildResult turns visitors into
 * list items: every visitor when showAll is set, otherwise up to three single items plus one
 * grouped item. The page counter is shared state that moves forward only after a non-null
 * response.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.im.data.ChatRepository
import com.jxenternet.honeylove.R
import tv.athena.util.AppContext
import tv.athena.util.NetworkUtils

class RecentVisitorViewModel : ViewModel() {
    /**
     * Gets one LoadDataResult per loadData call, including the offline case.
     */
    val resultLiveData = MutableLiveData<LoadDataResult>()

    /**
     * Read when buildResult runs, so a change affects only the next load.
     */
    var showAll = false

    /**
     * Next page to request; starts at 1 and returns to 1 on a refresh.
     */
    private var page = 1

    fun loadData(isLoadMore: Boolean) {
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            ToastUtil.showToast(R.string.net_invalid)
            resultLiveData.value = LoadDataResult(false, isLoadMore, false, null)
            return
        }
        // A refresh starts again from the first page, while load-more keeps the current counter.
        if (!isLoadMore) page = 1
        ChatRepository.getRecentVisitors(page){ visitorRsp ->
            val rsp = visitorRsp
            if (rsp != null) {
                val originData = rsp.userVisitors
                val newData = originData.toList()
                // noMore is true only when the returned page is empty; showNum carries totalNum
                // and otherNum is always 0 here.
                buildResult(true,isLoadMore, isListEmpty(newData), newData, rsp.totalNum,0)
                // Incremented after the result is published, so a null response leaves the counter
                // alone and the same page is requested again.
                page += 1
            } else {
                buildResult(false, isLoadMore, false, null, 0,0)
            }
        }
    }

    private fun buildResult(
        isSuccess: Boolean,
        isLoadMore: Boolean,
        isNoMore: Boolean,
        originData: List<GirgirUser.UserVisitor>?,
        showNum:Int,
        otherNum:Int,
    ) {
        // Data is an empty list even when originData is null; only the offline path publishes null
        // data.
        val resultData = mutableListOf<MultiItemEntity>()
        originData?.let { itOriginData ->
            if (showAll) {
                itOriginData.forEach { itemData ->
                    resultData.add(VisitorItem(itemData))
                }
            } else if (itOriginData.size > 0) {
                // Collapsed view: the first three visitors are shown singly, the next ones are grouped into one item
                itOriginData.subList(0, if (itOriginData.size > 3) 3 else itOriginData.size)?.forEach { itemData ->
                    resultData.add(VisitorItem(itemData))
                }
                // Example: 10 visitors give items 1–3 singly, then one group holding visitors 4–6
                // with showNum = totalNum, and visitors 7–10 are not emitted. With 5 visitors, the
                // group holds visitors 4–5 and showNum is 0.
                if (itOriginData.size > 6) {
                    resultData.add(VisitorMoreItem(itOriginData.subList(3, 6), showNum,otherNum))
                } else if (itOriginData.size > 3) {
                    resultData.add(VisitorMoreItem(itOriginData.subList(3, itOriginData.size), 0,otherNum))
                }
            }
        }
        resultLiveData.value = LoadDataResult(isSuccess, isLoadMore, isNoMore, resultData)
    }

    private fun isListEmpty(dataList: List<GirgirUser.UserVisitor>): Boolean {
        return dataList.size <= 0
    }

    /**
     * success and loadMore echo the request.
     */
    data class LoadDataResult(
        var success: Boolean,
        var loadMore: Boolean,
        var noMore: Boolean,
        val data: List<MultiItemEntity>?
    )

    companion object
}
