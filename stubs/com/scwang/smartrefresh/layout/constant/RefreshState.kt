// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the layout's states.
package com.scwang.smartrefresh.layout.constant

enum class RefreshState { None, PullDownToRefresh, PullUpToLoad, Refreshing, Loading, RefreshFinish, LoadFinish }
