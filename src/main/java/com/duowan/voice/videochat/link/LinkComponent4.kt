/*
 * Opens the charge dialog from the pay UI service when the observed Boolean changes, and ends the
 * link if the user does not pay. Payment failure and cancelling the dialog lead to the same
 * teardown, chosen by role: the caller withdraws its invite with cancelInvite(false), and the
 * other side stops the chat with stopChat(true). Success is handed to handlePaySuccess. The pay
 * source sent with the dialog depends on isVideoChat().
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class LinkComponent4(private val activity: FragmentActivity, private val linkComponent: LinkComponent) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // A null emission becomes false before it is passed on.
        showNotEnoughMoneyDialog(t ?: false)
    }

    private fun showNotEnoughMoneyDialog(cur: Boolean) {
        KLog.i(LinkComponent.logTag(), "showMoneyNotEnoughDialog ${linkComponent.describeState()}")
        // If Axis has no IPayUIService registered, the ?. call skips the dialog, and none of the
        // teardown below runs, so the link stays as it is.
        Axis.getService(IPayUIService::class.java)?.showChargeDialog(activity, object : IPayCallback<String> {
            override fun onPayStatus(_state: PurchaseStatus?, t: PayCallBackBean?) {}

            override fun onPayStart() {
                //开始支付
            }

            override fun onFail(code: Int, failReason: String?, t: PayCallBackBean?) {
                KLog.i(LinkComponent.logTag(), "showMoneyNotEnoughDialog code" + code + " failReason" + failReason)
                // The caller still has an outgoing invite to withdraw, while the other side is
                // already in a chat that must be stopped; the same split is repeated in the cancel
                // callback.
                if(linkComponent.isCaller()){
                    linkComponent.cancelInvite(false)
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
                linkComponent.cancelInvite(false)
            }else{
                linkComponent.stopChat(true)
            }
        }, payType = if (linkComponent.isVideoChat()) IPaySource.ANSWERORCALLVIDEOFAIL else IPaySource.ANSWERORCALLAUDIOFAIL)
    }
}
