/*
 * Opens a MemberSubscribeDialog on the given activity for a membership subscription, after giving
 * it the charge source, from, type and callback.
 */
package com.dorvarex.girgir.revenue.impl

import android.app.Activity

import com.dorvarex.girgir.revenue.widget.MemberSubscribeDialog
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback

import tv.athena.revenue.api.pay.IMiddlePayService

internal class SubscribeMemberRunnable(
    private val chargeSource: IMiddlePayService.ChargeSource,
    private val from: String,
    private val type: Int?,
    private val callback: IPayCallback<String>?,
    private val activity: Activity
) : Runnable {

    override fun run() {
        val dialog = MemberSubscribeDialog()
        // A null type is passed to the dialog as 0.
        dialog.setArgs(chargeSource, from, type ?: 0)
        dialog.setCallback(callback)
        dialog.show(activity)
    }
}
