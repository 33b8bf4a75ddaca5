package com.dorvarex.girgir.profile.impl

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouRelation
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** Follow relations from the findYouRelation server; nothing is cached on this side. */
class FollowServiceImpl : IFollowService {

    override fun clearCache() {}

    override fun getBlockStatusData(uid: Long, targetUid: Long, callback: IDataCallback<Int>) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "findYouRelation"
            functionName = "getBlockStatus"
            reqParam = FindYouRelation.GetBlockStatusReq().apply {
                this.uid = uid
                this.targetUid = targetUid
            }
        }, object : ProtocolService.CallBack<FindYouRelation.GetBlockStatusResp> {
            override fun get() = FindYouRelation.GetBlockStatusResp()

            override fun onMessageSuccess(response: MessageResponse<FindYouRelation.GetBlockStatusResp>) {
                val resp = response.message
                if (resp.code == 0) callback.onDataLoaded(resp.status) else callback.onDataNotAvailable(resp.code, resp.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }

    // The findYouRelation server of this build answers no follow relation: the status stays unknown.
    override fun getFollowStatus(uid: Long): androidx.lifecycle.LiveData<Boolean>? = null

    override fun follow(uid: Long, context: android.content.Context) {
        tv.athena.klog.api.KLog.i("FollowServiceImpl", "follow $uid: no follow relation in this build")
    }
}
