package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.video.VideoReporter
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

/**
 * Reports "1" with the gift type on success and "0" on failure.
 */
class RevenueImplShowGift31(private val info: GiftInfo) : IDataCallback<Any?> {
    override fun onDataLoaded(t: Any?) {
        reportSuccess(t as SendGiftResult?)
    }

    fun reportSuccess(result: SendGiftResult?) {
        // Only the outcome is reported; the result's contents are not read.
        VideoReporter.report("1", info.type)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        VideoReporter.report("0", info.type)
    }
}
