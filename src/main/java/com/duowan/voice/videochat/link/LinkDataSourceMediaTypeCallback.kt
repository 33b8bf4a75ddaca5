/*
 * Receives the reply to a media type update request and only logs it; neither success nor failure
 * changes any state.
 */
package com.duowan.voice.videochat.link

import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.klog.api.KLog
import tv.athena.live.api.IDataCallback

/**
 * 修改音视频流状态回调
 */
class LinkDataSourceMediaTypeCallback : IDataCallback<LpfMedia.UpdateMediaTypeResp> {
    /**
     * Failure is logged with its code and description and is not retried.
     */
    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        KLog.i("LinkDataSource", "changeLiveMediaType errorCode$errorCode$desc")
    }

    override fun onDataLoaded(data: LpfMedia.UpdateMediaTypeResp) {
        logMediaTypeChanged(data)
    }

    private fun logMediaTypeChanged(result: LpfMedia.UpdateMediaTypeResp) {
        KLog.i("LinkDataSource", "changeLiveMediaType$result")
    }
}
