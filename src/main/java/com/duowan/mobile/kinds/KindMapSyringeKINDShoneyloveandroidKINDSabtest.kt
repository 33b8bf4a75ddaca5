/*
 * Registers two AB test kinds under their string keys and pairs each kind class with the wrapper
 * that resolves its variants. injectFeatureInto only writes into the maps the caller supplies,
 * replacing any entries already stored under the same keys.
 */
package com.duowan.mobile.kinds

import com.duowan.mobile.main.kinds.Kind
import com.duowan.mobile.main.kinds.KindMapSyringe
import com.duowan.mobile.main.kinds.wrapper.KindWrapper
import com.dorvarex.girgir.abtest.mainheartbeat.MainRecomStyleText
import com.dorvarex.girgir.abtest.maintab.MainTabABTest

class KindMapSyringeKINDShoneyloveandroidKINDSabtest : KindMapSyringe {
    override fun injectFeatureInto(
        featureMap: MutableMap<String, Class<out Kind>>,
        wrapperMap: MutableMap<Class<out Kind>, Class<out KindWrapper<*, *>>>
    ) {
        featureMap["findyou_main_tab_random_event"] = MainTabABTest::class.java
        wrapperMap[MainTabABTest::class.java] = MainTabABTestWrapper::class.java

        // This key is the same string that MainRecomStyleTextWrapper passes to its base class,
        // spelling included.
        featureMap["findyout_main_recom_heart_beat_sylte"] = MainRecomStyleText::class.java
        wrapperMap[MainRecomStyleText::class.java] = MainRecomStyleTextWrapper::class.java
    }
}
