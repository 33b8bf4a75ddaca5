/*
 * Handles connect id reports by logging each one and storing the id on the LinkDataSource.
 */
package com.duowan.voice.videochat.link

import tv.athena.klog.api.KLog

internal class LinkDataSourceConnectIdChange(private val source: LinkDataSourceComponentListeners) : (Int, Long) -> Unit {
    override fun invoke(position: Int, connectId: Long) {
        KLog.i("LinkDataSource", "onConnectIdChange position $position connectId:$connectId")
        // Only the first connect id reported for position 1 is kept
        if (source.source.connectId == 0L && position == 1) {
            source.source.connectId = connectId
            KLog.i("LinkDataSource", "connectId: ${source.source.connectId}")
        }
    }

}
