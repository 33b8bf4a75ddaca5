/*
 * Shows a toast with the throwable's text when an Rx recharge stream reports an error.
 */
package com.dorvarex.girgir.personal.settings

import com.dorvarex.girgir.framework.util.ToastUtil
import io.reactivex.functions.Consumer

object RechargeFailureConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        // The value must be a Throwable or null; any other type makes this cast throw
        // ClassCastException.
        onRechargeFailure(t as Throwable?)
    }

    fun onRechargeFailure(throwable: Throwable?) {
        ToastUtil.show("充值失败 $throwable")
    }
}
