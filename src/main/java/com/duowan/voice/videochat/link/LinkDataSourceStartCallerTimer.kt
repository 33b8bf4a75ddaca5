/*
 * Waits waitSeconds, then on the main thread shows a timeout toast, sends a hangup message, posts
 * TIMEOUT_CALLER and calls stopChat(true).
 */
package com.duowan.voice.videochat.link

import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

private suspend fun LinkDataSource.runCallerTimer(waitSeconds: Int) {
    // Cancelling the coroutine during this delay skips all of the timeout steps.
    kotlinx.coroutines.delay(waitSeconds * 1000L)
    KLog.i("LinkDataSource", "startCallerTimer() timer end, thread: ${Thread.currentThread()}")
    withContext(Dispatchers.Main) {
        ToastUtil.show(ResUtil.getString(R.string.video_peer_timeout))
        send1v1Message(
            3,
            ResUtil.getString(R.string.video_insert_msg_hangup)
        )
        // If linkOperateLiveData is null, no event is posted but stopChat still runs.
        linkOperateLiveData?.setValue(LinkDataSource.LinkOperate.TIMEOUT_CALLER)
        stopChat(true)
    }
}
