/*
 * Wraps the experiment for the heart-beat style of the recommended friends list. It passes the
 * key, numeric settings and description to LayerKindWrapper and maps each layer to a style class.
 */
package com.duowan.mobile.kinds

import com.duowan.mobile.main.kinds.KindStorage
import com.duowan.mobile.main.kinds.wrapper.LayerKindWrapper
import com.dorvarex.girgir.abtest.mainheartbeat.MainRecomHeartBeatStyle
import com.dorvarex.girgir.abtest.mainheartbeat.MainRecomOrdinaryStyle
import com.dorvarex.girgir.abtest.mainheartbeat.MainRecomStyleText

class MainRecomStyleTextWrapper(
    storage: KindStorage,
    clz: Class<MainRecomStyleText>
) : LayerKindWrapper<MainRecomStyleText>(
    storage,
    "findyout_main_recom_heart_beat_sylte",
    1,
    clz,
    2,
    "首页推荐好友列表是否显示心动新样式",
    "honeyloveandroid",
    "action"
) {
    override fun registerLayers() {
        // Layer 0 maps to the ordinary style and layer 1 to the heart-beat style, with both
        // numeric arguments equal in each call.
        registerLayer(0, 0, MainRecomOrdinaryStyle::class.java)
        registerLayer(1, 1, MainRecomHeartBeatStyle::class.java)
    }
}
