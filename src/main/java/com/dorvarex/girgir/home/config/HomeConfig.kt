/*
 * Builds a fresh bottom-tab list on every call. The live and dynamic switches are read from
 * IHomeService, and if no service is found neither optional tab is added.
 */
package com.dorvarex.girgir.home.config

import com.dorvarex.girgir.framework.widget.tab.TabItem
import com.dorvarex.girgir.home.api.HomeTabNames
import com.dorvarex.girgir.home.api.IHomeConfig
import com.dorvarex.girgir.home.api.IHomeService
import tv.athena.core.axis.Axis

/** Tabs in MainActivity's order: home, live and dynamic when switched on, message, me. */
class HomeConfig : IHomeConfig {
    override fun getMainTabs(): List<TabItem> {
        val service = Axis.getService(IHomeService::class.java)
        val tabs = arrayListOf(TabItem(HomeTabNames.home(), "首页"))
        // For example, live on and dynamic off gives home, live, message, mine, which puts the
        // message tab at index 2.
        if (service?.showLiveTab() == true) tabs.add(TabItem(HomeTabNames.live(), "直播"))
        if (service?.showDynamicFunc() == true) tabs.add(TabItem(HomeTabNames.dynamic(), "动态"))
        tabs.add(TabItem(HomeTabNames.message(), "消息"))
        tabs.add(TabItem(HomeTabNames.mine(), "我的"))
        return tabs
    }
}
