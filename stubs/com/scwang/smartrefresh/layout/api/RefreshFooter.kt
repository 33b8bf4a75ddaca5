// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the load-more footer part.
package com.scwang.smartrefresh.layout.api

interface RefreshFooter : RefreshInternal {
    /** Returns whether the footer shows the no-more-data state. */
    fun setNoMoreData(noMoreData: Boolean): Boolean = false
}
