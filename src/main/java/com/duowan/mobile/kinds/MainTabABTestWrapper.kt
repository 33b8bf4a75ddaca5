/*
 * Wraps the home tab split experiment and passes its key, settings and description to
 * LayerKindWrapper.
 */
package com.duowan.mobile.kinds

import com.duowan.mobile.main.kinds.KindStorage
import com.duowan.mobile.main.kinds.wrapper.LayerKindWrapper
import com.dorvarex.girgir.abtest.maintab.MainTabABContrast
import com.dorvarex.girgir.abtest.maintab.MainTabABNew
import com.dorvarex.girgir.abtest.maintab.MainTabABTest

class MainTabABTestWrapper(
    storage: KindStorage,
    clz: Class<MainTabABTest>
) : LayerKindWrapper<MainTabABTest>(
    storage,
    "findyou_main_tab_random_event",
    1,
    clz,
    2,
    "首页TAB分流，在线的人、房间列表",
    "honeyloveandroid",
    "action"
) {
    override fun registerLayers() {
        // Here the two numbers differ: 1 with 0 for the contrast group and 2 with 1 for the new
        // group, unlike the heart-beat wrapper.
        registerLayer(1, 0, MainTabABContrast::class.java)
        registerLayer(2, 1, MainTabABNew::class.java)
    }
}
