// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): both refresh and load-more callbacks.
package com.scwang.smartrefresh.layout.listener

interface OnRefreshLoadMoreListener : OnRefreshListener, OnLoadMoreListener
