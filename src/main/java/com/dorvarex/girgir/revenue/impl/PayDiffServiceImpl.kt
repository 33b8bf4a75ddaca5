/*
 * Implements IPayDiffService by turning each purchase request into a Runnable posted to the main
 * thread, where that Runnable shows the payment dialog and later hands the user's choice to
 * IPayUIService. Only pay wraps its callback in PayCallbackWrapper, so only its failures reach the
 * feedback log. The two order-maintenance methods call IPayUIService directly on the caller's
 * thread and always use WECHAT_PAY.
 */
package com.dorvarex.girgir.revenue.impl

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import tv.athena.core.axis.Axis
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

import tv.athena.annotation.ServiceRegister
import tv.athena.revenue.api.pay.IMiddlePayService

@ServiceRegister(serviceInterface = IPayDiffService::class)
class PayDiffServiceImpl : IPayDiffService {
    /**
     * Bound to the main looper so that dialogs are built on the UI thread, whatever thread calls
     * these methods. post returns at once, so each method returns before its dialog appears.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun pay(
        activity: Activity,
        info: ProductInfo,
        chargeSource: IMiddlePayService.ChargeSource,
        callback: IPayCallback<String>,
        expandMap: Map<String, Any>?
    ) {
        val wrapCallback = PayCallbackWrapper(callback)
        mMainHandler.post(
            PayOptionsRunnable(
                activity,
                info,
                chargeSource,
                wrapCallback,
                expandMap
            )
        )
    }

    override fun payAndSubscript(
        activity: Activity,
        info: ProductInfo,
        chargeSource: IMiddlePayService.ChargeSource,
        vipType: Int,
        callback: IPayCallback<String>
    ) {
        mMainHandler.post(
            PayAndSubscriptRunnable(
                activity,
                info,
                chargeSource,
                vipType,
                callback
            )
        )
    }

    override fun payPackage(
        activity: Activity,
        propsId: Int,
        info: ProductInfo,
        callback: IPayCallback<String>
    ) {
        mMainHandler.post(
            PayPackageRunnable(
                activity,
                propsId,
                info,
                callback
            )
        )
    }

    override fun subscribeMember(
        activity: Activity,
        chargeSource: IMiddlePayService.ChargeSource,
        from: String,
        callback: IPayCallback<String>,
        type: Int?
    ) {
        // The nullable type is forwarded as it is, and SubscribeMemberRunnable turns null into 0.
        mMainHandler.post(
            SubscribeMemberRunnable(
                chargeSource,
                from,
                type,
                callback,
                activity
            )
        )
    }

    override fun clearUnConsumeOrder(activity: Activity) {
        // This call is not posted to the handler and is fixed to WECHAT_PAY. With no IPayUIService
        // registered, it does nothing.
        Axis.getService(IPayUIService::class.java)?.clearUnConsumeOrder(activity, PayType.WECHAT_PAY)
    }

    override fun tryConsumePurchaseOrder(act: Activity, runnable: Runnable) {
        // runnable is handed to IPayUIService as it is, so if that service is absent the runnable
        // is never run.
        Axis.getService(IPayUIService::class.java)?.tryConsumePurchaseOrder(act, PayType.WECHAT_PAY, runnable)
    }
}
