/*
 * A fire-and-forget subscription. joinGroup wraps the type and id in a single BroadcastGroup, asks
 * the service manager to subscribe, and logs the outcome under TAG.
 */
package com.dorvarex.girgir.service.request

import tv.athena.klog.api.KLog
import tv.athena.service.api.BroadcastGroup
import tv.athena.service.api.ISubscribeGroupTypeCallback
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceManager

/**
 * Joins numeric broadcast groups on the service channel, so their broadcasts arrive as Broadcast events.
 */
object BroadcastGroupRequest {

    private const val TAG = "BroadcastGroupRequest"

    fun joinGroup(groupType: Long, groupId: Long) {
        // When ServiceManager.get() returns null, nothing is sent and neither callback runs. Both
        // results are only logged: there is no retry and the caller is not told.
        ServiceManager.get()?.subscribeBroadcast(arrayListOf(BroadcastGroup(groupType, groupId)), object : ISubscribeGroupTypeCallback {
            override fun onSuccess(context: String, resultCode: Int) {
                KLog.i(TAG, "joinGroup $groupType/$groupId success code=$resultCode")
            }

            override fun onFail(failResult: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "joinGroup $groupType/$groupId fail $failResult", ex)
            }
        })
    }
}
