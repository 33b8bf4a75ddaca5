/*
 * Shows a two-button bottom sheet for a one-off purchase and starts IPayUIService.pay with the pay
 * type of the tapped button. Both buttons share the same PayCallbackWrapper, so results from
 * either path are forwarded, and failures are logged, in the same way. run() touches UI and is
 * posted to the main looper by PayDiffServiceImpl.
 */
package com.dorvarex.girgir.revenue.impl

import android.app.Activity

import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

import tv.athena.core.axis.Axis
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.util.AppContext

internal class PayOptionsRunnable(
    private val activity: Activity,
    private val info: ProductInfo,
    private val chargeSource: IMiddlePayService.ChargeSource,
    private val wrapCallback: PayCallbackWrapper,
    private val expandMap: Map<String, Any>?
) : Runnable {

    override fun run() {
        CommonBottomDialog.Builder(activity)
            .addButton(ButtonItem(AppContext.getContext().getString(2131690801), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // expandMap?.toMutableMap() makes a fresh mutable copy on each tap, so the pay
                    // call gets its own map rather than the caller's. A null map is passed as
                    // null.
                    Axis.getService(IPayUIService::class.java)?.pay(
                        activity,
                        PayType.ALI_PAY,
                        info,
                        chargeSource,
                        wrapCallback,
                        expandMap?.toMutableMap()
                    )
                }
            }))
            .addButton(ButtonItem(AppContext.getContext().getString(2131690804), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // Same as the first button, but with WECHAT_PAY.
                    Axis.getService(IPayUIService::class.java)?.pay(
                        activity,
                        PayType.WECHAT_PAY,
                        info,
                        chargeSource,
                        wrapCallback,
                        expandMap?.toMutableMap()
                    )
                }
            }))
            .build().show()
    }
}
