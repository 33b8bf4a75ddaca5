/*
 * Handles follow status, follow and unfollow, block and unblock, block status and relationship
 * lists on the findYouRelation server. Most calls go through the private send helper. send builds
 * the ProtocolRequest, reads code and message from the typed response, and hands the result or the
 * failure to the caller on the main thread. getBlockStatusData sends its own request and calls
 * back without switching threads. Follow status is kept per uid as a LiveData in followStatus.
 * Each entry is created the first time a uid is asked about, and is updated by later asks and by a
 * successful follow.
 */
package com.dorvarex.girgir.profile.impl

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** Follow and block relations from the findYouRelation server; the follow status of each user asked is cached. */
class FollowServiceImpl : IFollowService {

    /**
     * One LiveData per target uid, shared by every caller asking about that uid. clearCache drops
     * them all at once. An observer still holding an old LiveData gets no further values, because
     * the next ask stores a new one.
     */
    private val followStatus = HashMap<Long, MutableLiveData<Boolean>>()

    override fun clearCache() {
        followStatus.clear()
    }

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
                // A nonzero server code is reported with the server's message. Otherwise the
                // status is passed on as the server sent it.
                if (resp.code == 0) callback.onDataLoaded(resp.status) else callback.onDataNotAvailable(resp.code, resp.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                // A transport failure reports the ServiceFailResult's code and message, not a
                // server code.
                callback.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }

    /**
     * No refresh, so a uid asked about before gets its cached LiveData without a request.
     */
    override fun getFollowStatus(uid: Long): LiveData<Boolean>? = getFollowStatusData(uid, false)

    override fun getFollowStatusData(uid: Long, refresh: Boolean): LiveData<Boolean>? {
        val cached = followStatus[uid]
        // Cached and no refresh: the existing LiveData is returned even if the first request has
        // not answered yet, in which case it still has no value.
        if (cached != null && !refresh) return cached
        // On refresh the same LiveData is reused, so existing observers see the new value. A first
        // ask stores the new LiveData before the request goes out.
        val data = cached ?: MutableLiveData<Boolean>().also { followStatus[uid] = it }
        // A failure is only logged, and the LiveData keeps its previous value, or none.
        send("getFollowStatus", FindYouRelation.GetFollowStatusReq().apply { targetUid = uid }, { FindYouRelation.GetFollowStatusResp() }, { it.code to it.message },
            { code, _ -> KLog.e(TAG, "getFollowStatus $uid failed $code") }) { data.value = it.isFollow }
        // Returned at once. The value arrives later on the main thread, where setting value is
        // allowed.
        return data
    }

    override fun follow(isFollow: Boolean, uid: Long, context: android.content.Context?, callback: IDataCallback<Boolean>?) {
        send("follow", FindYouRelation.FollowReq().apply { targetUid = uid; this.isFollow = isFollow }, { FindYouRelation.FollowResp() }, { it.code to it.message },
            { code, desc -> callback?.onDataNotAvailable(code, desc) }) {
            // Only a uid whose status was asked for earlier is updated. No cache entry is created
            // here.
            followStatus[uid]?.value = isFollow
            callback?.onDataLoaded(isFollow)
        }
    }

    override fun block(isBlock: Boolean, uid: Long, callback: IDataCallback<Boolean>?) {
        // Block results do not touch followStatus.
        send("block", FindYouRelation.BlockReq().apply { targetUid = uid; this.isBlock = isBlock }, { FindYouRelation.BlockResp() }, { it.code to it.message },
            { code, desc -> callback?.onDataNotAvailable(code, desc) }) { callback?.onDataLoaded(isBlock) }
    }

    override fun getRelationshipList(relationshipType: Int, relationshipStatus: Int, callback: IDataCallback<List<GirgirUser.UserInfo>>) {
        // The callback's own onDataNotAvailable serves as the failure handler.
        send("getRelationshipList", FindYouRelation.GetRelationshipListReq().apply {
            this.relationshipType = relationshipType
            this.relationshipStatus = relationshipStatus
        }, { FindYouRelation.GetRelationshipListResp() }, { it.code to it.message }, callback::onDataNotAvailable) { callback.onDataLoaded(it.userInfos.toList()) }
    }

    /** Sends findYouRelation.[functionName]; the answer (code 0) or the failure is handed on on the main thread. */
    private fun <T : MessageNano> send(functionName: String, req: MessageNano, empty: () -> T, status: (T) -> Pair<Int, String>,
                                       onFail: (Int, String) -> Unit, onResult: (T) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "findYouRelation"
            this.functionName = functionName
            reqParam = req
        }, object : ProtocolService.CallBack<T> {
            // Each get() gives ProtocolService a fresh response instance from empty.
            override fun get(): T = empty()

            override fun onMessageSuccess(response: MessageResponse<T>) = onMain {
                // status pulls code and message out of T, which lets one helper serve every
                // response type.
                val (code, message) = status(response.message)
                if (code == 0) onResult(response.message) else onFail(code, message)
            }

            // Failures go through onMain too, so callers get both outcomes on the main thread.
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) = onMain { onFail(errorCode.code, errorCode.message) }
        })
    }

    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs inline. Elsewhere it is posted to a new main-looper
        // Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        private const val TAG = "FollowServiceImpl"
    }
}
