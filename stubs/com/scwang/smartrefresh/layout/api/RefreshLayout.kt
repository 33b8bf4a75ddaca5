// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the refresh layout as listeners and parts see it.
package com.scwang.smartrefresh.layout.api

import android.view.ViewGroup
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * Declares only part of SmartRefreshLayout's RefreshLayout, which also has calls such as
 * autoRefresh and getState.
 */
interface RefreshLayout {
    fun getLayout(): ViewGroup
    fun setRefreshHeader(header: RefreshHeader): RefreshLayout
    fun setRefreshFooter(footer: RefreshFooter): RefreshLayout
    fun setEnableRefresh(enabled: Boolean): RefreshLayout
    fun setEnableLoadMore(enabled: Boolean): RefreshLayout
    fun setEnableLoadMoreWhenContentNotFull(enabled: Boolean): RefreshLayout
    fun setOnRefreshListener(listener: OnRefreshListener?): RefreshLayout
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?): RefreshLayout
    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener?): RefreshLayout
    fun finishRefresh(): RefreshLayout
    fun finishRefresh(success: Boolean): RefreshLayout
    fun finishLoadMore(): RefreshLayout
    fun finishLoadMore(success: Boolean): RefreshLayout
    fun finishLoadMoreWithNoMoreData(): RefreshLayout
    fun resetNoMoreData(): RefreshLayout
}
