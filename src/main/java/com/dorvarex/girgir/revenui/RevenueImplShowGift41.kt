package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.video.VideoReporter
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import kotlin.jvm.internal.Ref

/**
 * The gift is read through the ref when the callback fires, so a later reassignment of element is
 * what gets reported.
 */
class RevenueImplShowGift41(private val ref: Ref . ObjectRef < GiftInfo >) : IDataCallback<Any?> {
    override fun onDataLoaded(t: Any?) {
        reportSuccess(t as SendGiftResult?)
    }

    fun reportSuccess(result: SendGiftResult?) {
        // "1" marks success, matching "0" on failure.
        VideoReporter.report("1", ref.element.type)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        VideoReporter.report("0", ref.element.type)
    }
}
