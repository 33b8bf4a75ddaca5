// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): called when a load-more is triggered.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: RefreshLayout)
}
