package com.dorvarex.girgir.revenui

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult

class RevenueImpl8 : IDataCallback<Any?> {
    /**
     * A payload that is not a SendGiftResult fails this cast with ClassCastException.
     */
    override fun onDataLoaded(t: Any?) {
        onSendGiftResult(t as SendGiftResult?)
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {

    }

    fun onSendGiftResult(result: SendGiftResult?) {

    }
}
