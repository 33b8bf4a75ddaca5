/*
 * Callback for closing the live interconnect: success is only logged, while failure also clears
 * the source's linking flag.
 */
package com.duowan.voice.videochat.link

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback

private class LinkDataSourceStopChatCallback(private val source: LinkDataSource) : IDataCallback<LpfLiveinterconnect.CloseLiveInterconnectResp> {
    override fun onDataLoaded(data: LpfLiveinterconnect.CloseLiveInterconnectResp) {
        logCloseResult(data)
    }

    private fun logCloseResult(result: LpfLiveinterconnect.CloseLiveInterconnectResp) {
        KLog.i("LinkDataSource", "closeLiveInterconnectReq onDataLoaded $result")
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        // Only the failure path resets linking here; on success the flag is left as it is.
        source.linking = false
        KLog.i("LinkDataSource", "closeLiveInterconnectReq errorCode $errorCode desc $desc")
    }
}
