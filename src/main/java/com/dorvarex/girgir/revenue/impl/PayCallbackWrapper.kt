/*
 * Decorates an optional IPayCallback by forwarding every event to the wrapped callback when one
 * exists. Failures are also recorded as an extended feedback pack through IFeedbackLogService.
 */
package com.dorvarex.girgir.revenue.impl

import com.dorvarex.girgir.feedback.ExtendFeedbackPack
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

import tv.athena.core.axis.Axis

internal class PayCallbackWrapper(private val callback: IPayCallback<String>?) : IPayCallback<String> {
    override fun onFail(code: Int, failReason: String?, iPayCallBackBean: PayCallBackBean?) {
        // The caller hears of the failure before the feedback pack is built. With a null callback
        // only the log entry is made, and a null failReason is logged as an empty string.
        callback?.onFail(code, failReason, iPayCallBackBean)
        Axis.getService(IFeedbackLogService::class.java)?.addExtendFeedbackPack(
            ExtendFeedbackPack(ExtendFeedbackPack.defaultType(), code, failReason ?: "")
        )
    }

    override fun onPayStart() {
        callback?.onPayStart()
    }

    override fun onPayStatus(status: PurchaseStatus?, iPayCallBackBean: PayCallBackBean?) {
        callback?.onPayStatus(status, iPayCallBackBean)
    }

    override fun onSuccess(s: String?, iPayCallBackBean: PayCallBackBean?) {
        callback?.onSuccess(s, iPayCallBackBean)
    }
}
