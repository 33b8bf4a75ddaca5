/*
 * Shows a success toast with the product name and the response when an Rx recharge stream emits.
 */
package com.dorvarex.girgir.personal.settings

import com.dorvarex.girgir.framework.util.ToastUtil
import io.reactivex.functions.Consumer

class RechargeSuccessConsumer<T>(val productName: String) : Consumer<T> {
    override fun accept(t: T) {
        // The emitted value must be a String or null, or this cast throws.
        onRechargeSuccess(t as String?)
    }

    fun onRechargeSuccess(resp: String?) {
        ToastUtil.show("充值成功:99999 ${productName} $resp")
    }
}
