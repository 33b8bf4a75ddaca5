package com.dorvarex.girgir.abtest.maintab

import com.dorvarex.girgir.abtest.api.MainTab
import com.duowan.mobile.main.kinds.Kind

/** Main-tab split (findyou_main_tab_random_event): which home tab opens first. */
abstract class MainTabABTest : Kind {
    abstract val mainTab: MainTab
}

/** Contrast group: the online users list. */
class MainTabABContrast : MainTabABTest() {
    override val mainTab = MainTab.ONLINE
}

/** New group: the room list. */
class MainTabABNew : MainTabABTest() {
    override val mainTab = MainTab.ROOM_LIST
}
