/*
 * Opens the charge dialog when the observed value is true, on the activity returned by
 * hostActivity(). Payment failure and cancelling the dialog both end the link by role: the caller
 * cancels its invite with cancelInvite() and its default argument, and the other side stops the
 * chat with stopChat(true). The pay source is the video one only when chatType is ChatType.VIDEO.
 * The flow matches LinkComponent4 except for the cancelInvite argument and the way video is
 * detected.
 */
package com.duowan.voice.videochat.link

import android.app.Activity
import androidx.lifecycle.Observer
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class LinkComponent7(private val linkComponent: LinkComponent) : Observer<Boolean> {
    /**
     * The parameter is a non-null Boolean, so Kotlin's parameter check throws if the LiveData ever
     * emits null.
     */
    override fun onChanged(t: Boolean) {
        onShowChargeDialog(t)
    }

    private fun onShowChargeDialog(needcharge: Boolean) {
        // A false value does nothing, and nothing here closes a dialog that is already open.
        if(needcharge){
            KLog.i(LinkComponent.logTag(), "showChargeDialog")
            // The cast requires hostActivity() to return an Activity, otherwise it throws
            // ClassCastException; a missing pay service skips the dialog and the teardown.
            Axis.getService(IPayUIService::class.java)?.showChargeDialog(linkComponent.hostActivity() as Activity, object : IPayCallback<String> {
                override fun onPayStatus(_state: PurchaseStatus?, t: PayCallBackBean?) {}

                override fun onPayStart() {
                    //开始支付
                }

                override fun onFail(code: Int, failReason: String?, t: PayCallBackBean?) {
                    KLog.i(LinkComponent.logTag(), "showMoneyNotEnoughDialog code" + code + " failReason" + failReason)
                    if(linkComponent.isCaller()){
                        linkComponent.cancelInvite()
                    }else{
                        linkComponent.stopChat(true)
                    }
                }

                override fun onSuccess(s: String?, t: PayCallBackBean?) {
                    handlePaySuccess(s, t)
                }

                private fun handlePaySuccess(orderId: String?, bean: PayCallBackBean?) {
                }
            }, showCancelCallBack = {
                KLog.i(LinkComponent.logTag(), "showMoneyNotEnoughDialog cancel")
                if(linkComponent.isCaller()){
                    linkComponent.cancelInvite()
                }else{
                    linkComponent.stopChat(true)
                }
            }, payType = if (linkComponent.chatType == ChatType.VIDEO) IPaySource.ANSWERORCALLVIDEOFAIL else IPaySource.ANSWERORCALLAUDIOFAIL)
        }
    }

}
