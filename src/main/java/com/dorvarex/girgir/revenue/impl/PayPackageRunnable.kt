package com.dorvarex.girgir.revenue.impl

import android.app.Activity

import com.dorvarex.girgir.framework.widget.dialog.ButtonItem
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

import tv.athena.core.axis.u3c8f
import tv.athena.util.u34b0

/**
 * A two-button sheet for buying by propsId; the selected pay type goes to
 * IPayUIService.payPackage. The callback is passed unwrapped, so failures are not logged to
 * feedback.
 */
internal class PayPackageRunnable(
    private val activity: Activity,
    private val propsId: Int,
    private val info: ProductInfo,
    private val callback: IPayCallback<String>
) : Runnable {

    override fun run() {
        CommonBottomDialog.Builder(activity)
            .addButton(ButtonItem(u34b0.㲏().getString(2131690801), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    // Resolved per click; with a null service nothing happens and the callback
                    // never fires.
                    u3c8f.㲏.㲏(IPayUIService::class.java)?.payPackage(
                        activity,
                        PayType.ALI_PAY,
                        propsId,
                        info,
                        callback
                    )
                }
            }))
            .addButton(ButtonItem(u34b0.㲏().getString(2131690804), object : ButtonItem.OnClickListener {
                override fun onClick() {
                    u3c8f.㲏.㲏(IPayUIService::class.java)?.payPackage(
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
