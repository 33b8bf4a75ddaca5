/*
 * Callback for broadcast unsubscribe requests that writes the result to the log and nothing more.
 * On failure only the result code is logged, and the exception is ignored.
 */
package com.duowan.voice.videochat.util

import tv.athena.klog.api.KLog
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult

/**
 * Describe:广播取消订阅回调
 */
internal class UnsubscribeBroadcastCallback :ISubscribeGroupTypeCallback{
    override fun onSuccess(context: String, resultCode: Int) {
        KLog.i("unSubscribeBroadcast","unScribebroadcast service success,context:$context,resultCode:$resultCode")
    }

    override fun onFail(failResult: ServiceFailResult, ex: Exception?) {
        KLog.i("unSubscribeBroadcast","unScribebroadcast service fail,resultCode:${failResult.resultCode}")
    }
}
