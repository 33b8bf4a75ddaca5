package tv.athena.revenue.api.pay.params

import android.app.Activity

import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

import tv.athena.revenue.api.pay.IMiddlePayService

/**
 * 如果想保持好扩展性，
 * 建议在新增属性的时候，
 * 给于默认值
 */
class PayRequest {
    var token: IToken? = null
        private set
    var extras: Map<String, Any>? = null
    var appId = 0
    /**
     * Must be assigned before it is read, because reading an unset lateinit property throws
     * UninitializedPropertyAccessException.
     */
    lateinit var productInfo: ProductInfo
    var amount: Long = 0
    var callback: IPayCallback<String>? = null
    var quantity = 0
    lateinit var activity: Activity
    /**
     * When the caller sets nothing, this defaults to Google Play, a normal charge and a wallet
     * charge.
     */
    var payType = PayType.GOOGLE_PLAY
    var orderId = ""
    var subscriptType = IMiddlePayService.SubscriptType.NORMAL_CHARGE
    var chargeSource = IMiddlePayService.ChargeSource.WALLET_CHARGE
    var remark = ""
        private set

}
