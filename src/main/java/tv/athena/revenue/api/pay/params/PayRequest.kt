/*
 * Collects the inputs for one payment, including channel, currency type and two optional maps.
 * Every field except remark is publicly settable; numbers start at zero, strings start empty, and
 * the enums start at GOOGLE_PLAY, NORMAL_CHARGE and WALLET_CHARGE.
 */
package tv.athena.revenue.api.pay.params

import android.app.Activity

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
    var token: String? = null
    var uid: Long = 0
    var usedChannel = 0
    var currencyType = 0
    /**
     * Both maps start as null, so readers must handle their absence.
     */
    var expandMap: Map<String, Any>? = null
    var extras: Map<String, Any>? = null
    var appId = 0
    /**
     * Lateinit, like activity: it must be assigned before any read.
     */
    lateinit var productInfo: ProductInfo
    var amount: Long = 0
    var callback: IPayCallback<String>? = null
    var quantity = 0
    lateinit var activity: Activity
    var payType = PayType.GOOGLE_PLAY
    var orderId = ""
    var subscriptType = IMiddlePayService.SubscriptType.NORMAL_CHARGE
    var chargeSource = IMiddlePayService.ChargeSource.WALLET_CHARGE
    var remark = ""
        private set

}
