/*
 * Callback for broadcast subscription requests that only logs the outcome: the context and result
 * code on success, and just the failure's result code on failure, without the exception.
 */
package com.duowan.voice.videochat.util

import tv.athena.klog.api.KLog
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

//订阅广播回调
internal class SubscribeBroadcastListCallback:ISubscribeGroupTypeCallback {
    override fun onSuccess(context: String, resultCode: Int) {
        KLog.i("subscribeBroadcastList","service success,context:$context,resultCode:$resultCode")
    }

    override fun onFail(failResult: ServiceFailResult, ex: Exception?) {
        KLog.i("subscribeBroadcastList","service fail,resultCode:${failResult.resultCode}")
    }
}
