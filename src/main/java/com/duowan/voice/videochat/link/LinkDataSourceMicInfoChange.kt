/*
 * Logs each mic info change without using the position; being stateless, one shared object serves
 * all registrations.
 */
package com.duowan.voice.videochat.link

import tv.athena.klog.api.KLog
import tv.athena.live.api.wath.MicInfoV2

internal object LinkDataSourceMicInfoChange : (Int, MicInfoV2) -> Unit {
    override fun invoke(position: Int, micInfoV2: MicInfoV2) {
        KLog.i("LinkDataSource", "onMicInfoChange micInfoV2:$micInfoV2")
    }
}
