package com.dorvarex.girgir.im.ui.session

import com.dorvarex.girgir.framework.widget.paging.simple.SimpleHolder
import com.dorvarex.girgir.framework.widget.paging.simple.SimplePagingAdapter

class SessionAdapter(holders: Array<SimpleHolder<*>>) : SimplePagingAdapter(*holders) {
    /**
     * These are plain flags without custom setters, so changing one does not redraw any row by
     * itself.
     */
    var showRecommend = false
    var showHeader = false
    var loading: Boolean = false
}
