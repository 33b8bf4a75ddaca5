/*
 * Holds the data for one pay order, from credentials and callback to product, amount and charge
 * options. Every field except productInfo and activity has a private setter, so outside code can
 * read those fields but not assign them.
 */
package tv.athena.revenue.api.pay.params

import android.app.Activity

import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult

import tv.athena.revenue.api.pay.IMiddlePayService

class PayOrder {

    var token: IToken? = null
        private set

    var callback: IPayCallback<PayOrderResult>? = null
        private set

    var appId = 0
        private set

    /**
     * Lateinit: reading it before assignment throws UninitializedPropertyAccessException, and the
     * same holds for activity.
     */
    lateinit var productInfo: ProductInfo
    var amount: Long = 0
        private set

    var extras: Map<String, Any>? = null
        private set

    var quantity = 0
        private set

    lateinit var activity: Activity

    /**
     * Starts as GOOGLE_PLAY, and orderId, remark and currency start as empty strings rather than
     * null.
     */
    var payType = PayType.GOOGLE_PLAY
        private set

    var orderId = ""
        private set

    /**
     * Charge options start as NORMAL_CHARGE and WALLET_CHARGE.
     */
    var subscriptType = IMiddlePayService.SubscriptType.NORMAL_CHARGE
        private set

    var chargeSource = IMiddlePayService.ChargeSource.WALLET_CHARGE
        private set

    var remark = ""
        private set

    var currency = ""
        private set
}
