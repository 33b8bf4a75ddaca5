/*
 * When invoked with a MicInfoListener, registers four handlers; all but the mic info logger get
 * this object so they can write into its LinkDataSource.
 */
package com.duowan.voice.videochat.link

import tv.athena.live.api.wath.MicInfoListener

internal class LinkDataSourceComponentListeners(val source: LinkDataSource) : (MicInfoListener) -> Unit {
    override fun invoke(listener: MicInfoListener) {
        listener.onMicInfoChange(LinkDataSourceMicInfoChange)
        listener.onConnectIdChange(LinkDataSourceConnectIdChange(source = this))
        listener.onMicLiveStatusChange(LinkDataSourceMicLiveStatusChange(source = this))
        listener.onStreamChange(LinkDataSourceStreamChange(source = this))
    }

}
