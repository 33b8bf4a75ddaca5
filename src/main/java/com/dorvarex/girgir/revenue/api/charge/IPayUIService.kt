/*
 * Declares the payment UI contract that other modules reach through
 * Axis.getService(IPayUIService::class.java). GiftUIService, for example, calls showChargeDialog
 * when a gift send fails with 1002. Most UI entry points accept a null Activity, and most
 * callbacks are nullable, so callers can pass neither.
 */
package com.dorvarex.girgir.revenue.api.charge

import android.app.Activity
import android.content.Context
import com.girgir.proto.nano.GirgirRevenue
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.GetUserAccountResult
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * Recharge and payment UI: pays products through the revenue SDK, opens the wallet and the charge dialog,
 * and recovers unconsumed orders. Implemented by PayUIService.
 */
interface IPayUIService {
    /**
     * Declared with no parameters and no result; what it sets up is up to PayUIService.
     */
    fun init()

    /**
     * The callback and expandMap are nullable. Because expandMap is a MutableMap, a read-only Map
     * must be copied before it can be passed here.
     */
    fun pay(activity: Activity, payType: PayType, info: ProductInfo, chargeSource: IMiddlePayService.ChargeSource,
            callback: IPayCallback<String>?, expandMap: MutableMap<String, Any>? = null)

    fun payAndSubscript(activity: Activity, payType: PayType, info: ProductInfo,
                        chargeSource: IMiddlePayService.ChargeSource, vipType: Int, callback: IPayCallback<String>)

    fun payPackage(activity: Activity, payType: PayType, propsId: Int, info: ProductInfo, callback: IPayCallback<String>)

    /**
     * Results arrive through IResult, not as a return value; getVipItemList does the same,
     * filtered by vipType.
     */
    fun getProductItemList(callback: IResult<ProductListResult>)

    fun getVipItemList(vipType: Int, result: IResult<ProductListResult>)

    /**
     * This is a suspend function, so it must run inside a coroutine. It may return null instead of
     * an account result.
     */
    suspend fun getUserAccount(): GetUserAccountResult?

    fun payForTargetPrice(activity: Activity?, price: Int, callback: IPayCallback<String>?)

    /**
     * Both the activity and the callback may be null.
     */
    fun quickCharge(activity: Activity?, callback: IPayCallback<String>?)

    /**
     * forceShowIncome is a nullable Boolean that defaults to false.
     */
    fun toChargePage(activity: Activity?, forceShowIncome: Boolean? = false)

    /**
     * index defaults to 0 when callers pass only a context.
     */
    fun toWallActivity(context: Context?, index: Int = 0)

    /**
     * Every parameter except activity has a default, so callers such as GiftUIService pass only
     * the activity and giftUid. The parameter named payType here takes an IPaySource, not a
     * PayType.
     */
    fun showChargeDialog(activity: Activity?, callback: IPayCallback<String>? = null, showMoneyTips: Boolean? = false,
                         showCancelCallBack: (() -> Unit)? = null, giftUid: Long? = null,
                         payType: IPaySource = IPaySource.DEFAULT, showGiftDialogCallback: Runnable? = null)

    /**
     * Returns the recharge guide synchronously, or null. needUpdate defaults to false.
     */
    fun getRechargeConfig(needUpdate: Boolean? = false): GirgirRevenue.GetRechargeGuideResp?

    fun clearUnConsumeOrder(act: Activity, payType: PayType)

    /**
     * Both this method and clearUnConsumeOrder take an explicit PayType, unlike their
     * IPayDiffService counterparts.
     */
    fun tryConsumePurchaseOrder(act: Activity, payType: PayType, runnable: Runnable)

    fun getAgencyPayUrl(callback: IResult<String?>?)

    /**
     * The rate comes back through IResult as an Int.
     */
    fun queryCurrencyExchangeRate(srcCurrencyType: Int, destCurrencyType: Int, callback: IResult<Int>?)

    fun getSpAmount(callback: IResult<Long>?)

    fun showFlippedChatPayDialog(activity: Activity, firstOpen: Boolean)
}
