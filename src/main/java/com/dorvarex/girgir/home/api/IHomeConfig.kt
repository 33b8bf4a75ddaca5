package com.dorvarex.girgir.home.api

import com.dorvarex.girgir.framework.widget.tab.TabItem

/** The bottom tabs of MainActivity, in page order. */
interface IHomeConfig {
    fun getMainTabs(): List<TabItem>
}
