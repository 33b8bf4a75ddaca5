/*
 * Receives payment callbacks from the revenue SDK. A successful payment is forwarded with its
 * result and bean to onPaySuccess, while the start, status and failure callbacks do nothing.
 */
package com.dorvarex.girgir.im.ui.chat

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

class PayCallback : IPayCallback<String> {
    override fun onPayStart() {

    }

    override fun onPayStatus(purchaseStatus: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {

    }

    override fun onSuccess(t: String?, bean: PayCallBackBean?) {
        onPaySuccess(t, bean)
    }

    override fun onFail(code: Int, failMsg: String?, bean: PayCallBackBean?) {

    }

    fun onPaySuccess(result: String?, bean: PayCallBackBean?) {

    }
}
