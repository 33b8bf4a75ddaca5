/*
 * Shows a two-button bottom sheet for buying a package and calls IPayUIService.payPackage with the
 * tapped button's pay type, propsId and product info. The callback is passed straight through, so
 * failures here are not copied to the feedback log as those from PayDiffServiceImpl.pay are. run()
 * must run on the UI thread, and PayDiffServiceImpl posts it to the main looper.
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
import tv.athena.util.AppContext

internal class PayPackageRunnable(
    private val activity: Activity,
    private val propsId: Int,
    private val info: ProductInfo,
    private val callback: IPayCallback<String>
) : Runnable {

    override fun run() {
        CommonBottomDialog.Builder(activity)
            .addButton(ButtonItem(AppContext.getContext().getString(2131690801), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // If Axis has no IPayUIService, the ?. call returns null, and the tap neither
                    // starts a purchase nor invokes callback.
                    Axis.getService(IPayUIService::class.java)?.payPackage(
                        activity,
                        PayType.ALI_PAY,
                        propsId,
                        info,
                        callback
                    )
                }
            }))
            .addButton(ButtonItem(AppContext.getContext().getString(2131690804), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // WECHAT_PAY variant of the call above.
                    Axis.getService(IPayUIService::class.java)?.payPackage(
                        activity,
                        PayType.WECHAT_PAY,
                        propsId,
                        info,
                        callback
                    )
                }
            }))
            .build().show()
    }
}
