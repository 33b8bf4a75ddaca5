/*
 * Shows a bottom sheet with two payment buttons and, on a tap, starts a pay-and-subscribe purchase
 * through the IPayUIService found via Axis, using the tapped button's pay type. The constructor
 * captures everything the purchase needs, and run() builds and shows the dialog. It must therefore
 * run on a thread that can show UI, and PayDiffServiceImpl posts it to the main looper.
 */
package com.dorvarex.girgir.revenue.impl

import android.app.Activity

import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

import tv.athena.core.axis.Axis
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.util.AppContext

internal class PayAndSubscriptRunnable(
    private val activity: Activity,
    private val info: ProductInfo,
    private val chargeSource: IMiddlePayService.ChargeSource,
    private val vipType: Int,
    private val callback: IPayCallback<String>
) : Runnable {

    override fun run() {
        CommonBottomDialog.Builder(activity)
            .addButton(ButtonItem(AppContext.getContext().getString(2131690801), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // If Axis has no IPayUIService, the ?. call yields null, so the tap does
                    // nothing and callback is never invoked.
                    Axis.getService(IPayUIService::class.java)?.payAndSubscript(
                        activity,
                        PayType.ALI_PAY,
                        info,
                        chargeSource,
                        vipType,
                        callback
                    )
                }
            }))
            .addButton(ButtonItem(AppContext.getContext().getString(2131690804), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // This is the same request as the first button except that it uses WECHAT_PAY.
                    // vipType and callback pass through unchanged, and callback is not wrapped, so
                    // failures here do not reach the feedback log through PayCallbackWrapper.
                    Axis.getService(IPayUIService::class.java)?.payAndSubscript(
                        activity,
                        PayType.WECHAT_PAY,
                        info,
                        chargeSource,
                        vipType,
                        callback
                    )
                }
            }))
            .build().show()
    }
}
