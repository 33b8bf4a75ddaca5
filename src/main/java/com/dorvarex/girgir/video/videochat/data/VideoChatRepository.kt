/*
 * Wraps the 1v1 call requests in callbacks. Each public call builds a nano request and passes it
 * to send, which goes through ProtocolService. The response code decides the path: code 0 goes to
 * the success lambda, any other code and transport failures go to the failure lambda. Callbacks
 * may be null, and then the result is dropped.
 */
package com.dorvarex.girgir.video.videochat.data

import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.duowan.voice.videochat.beauty.CouplesPrivilegeRepository
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirLiveplay
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/**
 * The 1v1 call RPCs: an empty room for a call, the cost standard of a user, the call's live data
 * (duration and income), the 1v1 account balance and the couples privilege. Code 0 is success.
 */
object VideoChatRepository {
    private const val TAG = "VideoChatRepository"

    fun getEmptyRoomSidV2(liveBzType: Int, interconnectBzType: Int, callback: IDataCallback<Long>?) {
        val req = GirgirLiveplay.GetEmptyRoomSidV2Req().apply {
            this.liveBzType = liveBzType
            this.interconnectBzType = interconnectBzType
        }
        // On success only the room sid reaches the callback.
        send("girgirLivePlay", "getEmptyRoomSidV2", req, { GirgirLiveplay.GetEmptyRoomSidV2Resp() }, { it.code to it.message }, { code, desc -> callback?.onDataNotAvailable(code, desc) }) { resp ->
            callback?.onDataLoaded(resp.sid)
        }
    }

    fun getCostStandard(uid: Long, type: ChatType, callback: IDataCallback<LpfExtbzPayphone.CostStandard>?) {
        val req = LpfExtbzPayphone.GetCostStandardReq().apply {
            this.uid = uid
            this.type = type.value
        }
        send("lpfExtbzPayphone", "getCostStandard", req, { LpfExtbzPayphone.GetCostStandardResp() }, { it.code to it.message }, { code, desc -> callback?.onDataNotAvailable(code, desc) }) { resp ->
            callback?.onDataLoaded(resp.costStandard ?: LpfExtbzPayphone.CostStandard())
        }
    }

    /**
     * Same request and result as getCostStandard.
     */
    fun queryCostStandard(uid: Long, type: ChatType, callback: IDataCallback<LpfExtbzPayphone.CostStandard>?) = getCostStandard(uid, type, callback)

    fun getLiveData(liveId: Long, type: Int, liveBzType: Int, callback: IDataCallback<LpfExtbzPayphone.GetLiveDataResp>?) {
        val req = LpfExtbzPayphone.GetLiveDataReq().apply {
            // The request field takes the live id as a string.
            this.liveId = liveId.toString()
            this.type = type
            this.liveBzType = liveBzType
        }
        send("lpfExtbzPayphone", "getLiveData", req, { LpfExtbzPayphone.GetLiveDataResp() }, { it.code to it.message }, { code, desc -> callback?.onDataNotAvailable(code, desc) }) { resp ->
            callback?.onDataLoaded(resp)
        }
    }

    /** The answer is passed on whatever its code; a transport failure is answered with its code. */
    fun queryOne2oneUserAccountBalance(callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp) -> Unit) {
        // The result lambda always reports code 0, so every answer reaches the callback whatever
        // its own code. A transport failure is turned into a response that carries the failure's
        // code and message.
        send("girgirLivePlay", "queryOne2oneUserAccountBalance", GirgirLiveplay.QueryOne2oneUserAccountBalanceReq(),
            { GirgirLiveplay.QueryOne2oneUserAccountBalanceResp() }, { 0 to "" }, { code, desc -> callback(GirgirLiveplay.QueryOne2oneUserAccountBalanceResp().apply { this.code = code; message = desc }) }) { resp -> callback(resp) }
    }

    fun getUserCouplesPrivilege(targetUid: Long, callback: (FindYouPrivilege.QueryUserCouplesPResp?) -> Unit) {
        // Handed straight to CouplesPrivilegeRepository with the same callback.
        CouplesPrivilegeRepository.queryUserCouplesPrivilege(targetUid, callback)
    }

    /**
     * newResp supplies the empty response that the answer is parsed into, result pulls the code
     * and message out of it, and both outcomes are logged under the function name.
     */
    private fun <T : MessageNano> send(server: String, function: String, req: MessageNano, newResp: () -> T,
                                       result: (T) -> Pair<Int, String>, onFail: (Int, String) -> Unit, onSuccess: (T) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = server
            functionName = function
            reqParam = req
        }, object : ProtocolService.CallBack<T> {
            override fun get(): T = newResp()

            override fun onMessageSuccess(response: MessageResponse<T>) {
                val (code, message) = result(response.message)
                KLog.i(TAG, "$function code: $code message: $message")
                if (code == 0) onSuccess(response.message) else onFail(code, message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.i(TAG, "$function failed: ${errorCode.code} ${errorCode.message}")
                // The transport failure's code and message go through the same onFail as a
                // non-zero response code.
                onFail(errorCode.code, errorCode.message)
            }
        })
    }
}
