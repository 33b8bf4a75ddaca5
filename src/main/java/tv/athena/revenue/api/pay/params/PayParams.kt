/*
 * Bundles the inputs for one payment with a String-typed callback. Callers may assign every field
 * except productName, payDesc and currency, which start empty.
 */
package tv.athena.revenue.api.pay.params

import android.app.Activity

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

/**
 * 这里采用简化版的的PayRequest内容
 */
class PayParams {
    var token: String? = null
    var uid: Long = 0
    var propsId = 0
    var receiverUid: Long = 0
    /**
     * Lateinit, like activity: it must be assigned before any read, or an
     * UninitializedPropertyAccessException follows.
     */
    lateinit var productInfo: ProductInfo
    var amount: Long = 0
    var callback: IPayCallback<String>? = null
    var startTime: Long = 0
    var quantity = 0
    var endTime: Long = 0
    lateinit var activity: Activity
    var payType = PayType.GOOGLE_PLAY
    var orderId = ""
    var productName = ""
        private set
    var payDesc = ""
        private set
    var currency = ""
        private set
}
