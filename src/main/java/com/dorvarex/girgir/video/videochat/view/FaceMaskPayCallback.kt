/*
 * Receives the result of the charge dialog that VideoChattingView opens from the face mask tips
 * text. A success is passed on to onPaySuccess, and a failure sends one statistics event through
 * IHiido.
 */
package com.dorvarex.girgir.video.videochat.view

import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import tv.athena.core.axis.Axis

class FaceMaskPayCallback : IPayCallback<String>{
    override fun onPayStart() {
    }

    override fun onSuccess(req: String?, result: PayCallBackBean?) {
        onPaySuccess(req, result)
    }

    fun onPaySuccess(req: String?, result: PayCallBackBean?) {
    }

    override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
        // The event carries none of code, failReason or the bean, and it is skipped when no IHiido
        // service is registered.
        Axis.getService(IHiido::class.java)?.sendEvent("21803", "0001", "14")
    }

    override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
    }
}
