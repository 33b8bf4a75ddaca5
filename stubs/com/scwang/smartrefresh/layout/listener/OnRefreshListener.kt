// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): called when a refresh is triggered.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
