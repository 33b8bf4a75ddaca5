package com.duowan.voice.videochat.link

import tv.athena.klog.api.u16d4
import tv.athena.live.api.wath.MicInfoV2

internal object LinkDataSourceMicInfoChange : (Int, MicInfoV2) -> Unit {
    /**
     * Only logs; a mic info change updates no LinkDataSource state.
     */
    override fun invoke(position: Int, micInfoV2: MicInfoV2) {
        u16d4.ᛔ("LinkDataSource", "onMicInfoChange micInfoV2:$micInfoV2")
    }
}
