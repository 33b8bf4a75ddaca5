/*
 * Declares the payment calls that IPayUIService also has, but without a PayType parameter, so the
 * pay type comes from the implementation and not from the caller.
 */
package com.dorvarex.girgir.revenue.api.charge

import android.app.Activity
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * Payment with a pay-type choice (Alipay or WeChat sheet) before IPayUIService pays. Implemented by PayDiffServiceImpl.
 */
interface IPayDiffService {
    /**
     * Here expandMap is a read-only Map and defaults to null, while IPayUIService.pay takes a
     * MutableMap.
     */
    fun pay(activity: Activity, info: ProductInfo, chargeSource: IMiddlePayService.ChargeSource,
            callback: IPayCallback<String>, expandMap: Map<String, Any>? = null)

    /**
     * Besides the product, vipType passes the membership kind being subscribed to.
     */
    fun payAndSubscript(activity: Activity, info: ProductInfo, chargeSource: IMiddlePayService.ChargeSource,
                        vipType: Int, callback: IPayCallback<String>)

    fun payPackage(activity: Activity, propsId: Int, info: ProductInfo, callback: IPayCallback<String>)

    /**
     * The type defaults to null, so callers may leave it out.
     */
    fun subscribeMember(activity: Activity, chargeSource: IMiddlePayService.ChargeSource, from: String,
                        callback: IPayCallback<String>, type: Int? = null)

    /**
     * Takes no PayType, unlike IPayUIService.clearUnConsumeOrder.
     */
    fun clearUnConsumeOrder(activity: Activity)

    fun tryConsumePurchaseOrder(act: Activity, runnable: Runnable)
}
