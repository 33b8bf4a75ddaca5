/*
 * Sends live-play requests over ProtocolService and turns each reply into an IDataCallback result.
 * Each top-level method builds a request message, wraps it in a ProtocolRequest naming the
 * function and server, logs it and sends it with an anonymous callback. That callback sends a
 * reply with code 0 that passes a per-call check to onDataLoaded. Any other reply goes to
 * onDataNotAvailable with the server's code and message, and a transport failure forwards the
 * ServiceFailResult code and message the same way. The nested callback classes apply the same
 * success and failure handling but build no request, so whoever uses one must set its callback
 * field first.
 */
package com.dorvarex.girgir.video.living.link

import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.util.FP

/**
 * Stateless singleton: apart from the log tag it keeps no fields, so calls do not affect each
 * other and results reach the caller only through the IDataCallback passed in or set on a nested
 * callback.
 */
object LinkRepository {

    private val TAG = "LinkRepository"

    /**
     * Fetches room data for a room id. A null callback still sends the request, but the outcome is
     * only logged.
     */
    fun queryRoomData(sid: Long?, callback: IDataCallback<GirgirLiveplay.RoomData>?){
        val req = GirgirLiveplay.QueryRoomDataReq().apply {
            // A null sid is not rejected; it is sent as 0.
            this.sid = sid ?: 0
        }
        // ProtocolService is an object, so this is just a local alias for the singleton used
        // below.
        val protocolService = ProtocolService
        val request = ProtocolRequest().apply {
            functionName = "queryRoomData"
            serverName = "girgirLivePlay"
            reqParam = req
            // Placed after the assignments inside apply so the log shows the filled-in function
            // name, server name and request message.
            KLog.i(TAG, "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
        }
        protocolService.sendRequest(request, object : ProtocolService.CallBack<GirgirLiveplay.QueryRoomDataResp> {
                // Supplies a fresh, empty response instance of the type this call expects; the
                // service is handed this object rather than a class reference.
                override fun get(): GirgirLiveplay.QueryRoomDataResp = GirgirLiveplay.QueryRoomDataResp()

                override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.QueryRoomDataResp>) {
                    KLog.i(
                        TAG,
                        "queryRoomData ${if (response.message.code == 0) "Success " else "onError"}" +
                                "code : ${response.message.code} -  ${response.message.message}]"
                    )
                    // Success also requires roomData to be present. A reply with code 0 but no
                    // roomData is reported through onDataNotAvailable with code 0, so callers
                    // cannot treat code 0 there as meaning success.
                    if (response.message.code == 0 && response.message.roomData != null){
                        callback?.onDataLoaded(response.message.roomData)
                    } else {
                        callback?.onDataNotAvailable(response.message.code, response.message.message)
                    }
                }

                // Transport-level failure: the exception is only logged, and the callback sees the
                // ServiceFailResult code and message.
                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    KLog.i(TAG, "queryRoomData onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
                    callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                }
            })
    }

    /**
     * Asks to join an interconnect. sid, position and channelType each fall back to 0 when null,
     * while liveBzType is required and sent unchanged.
     */
    fun applyLiveInterConnect(sid: Long?, liveBzType : Int, position: Int?, channelType: Int?, callback: IDataCallback<Int>?){
        val req = GirgirLiveplay.ApplyLiveInterConnectReq().apply {
            this.sid = sid ?: 0
            this.position = position ?: 0
            this.liveBzType = liveBzType
            this.channelType = channelType ?: 0
        }
        val protocolService = ProtocolService
        val request = ProtocolRequest().apply {
            functionName = "applyLiveInterConnect"
            serverName = "girgirLivePlay"
            reqParam = req
            KLog.i(TAG, "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
        }
        protocolService.sendRequest(request, object : ProtocolService.CallBack<GirgirLiveplay.ApplyLiveInterConnectResp> {
                override fun get(): GirgirLiveplay.ApplyLiveInterConnectResp = GirgirLiveplay.ApplyLiveInterConnectResp()

                override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.ApplyLiveInterConnectResp>) {
                    KLog.i(
                        TAG,
                        "applyLiveInterConnect ${if (response.message.code == 0) "Success " else "onError"}" +
                                "code : ${response.message.code} -  ${response.message.message}]"
                    )
                    // Only the code is checked; no response body field is passed on.
                    if (response.message.code == 0){
                        // The value delivered is the response code, which is always 0 in this
                        // branch, so it signals success only.
                        callback?.onDataLoaded(response.message.code)
                    } else {
                        callback?.onDataNotAvailable(response.message.code, response.message.message)
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    KLog.i(TAG, "applyLiveInterConnect onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
                    callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                }
            })
    }

    /**
     * Withdraws an interconnect application for the room; a null sid is sent as 0, and success
     * delivers 0 just like applyLiveInterConnect.
     */
    fun cancelApplyLiveInterConnect(sid: Long?, callback: IDataCallback<Int>?){
        val req = GirgirLiveplay.CancelApplyLiveInterConnectReq().apply {
            this.sid = sid ?: 0
        }
        val protocolService = ProtocolService
        val request = ProtocolRequest().apply {
            functionName = "cancelApplyLiveInterConnect"
            serverName = "girgirLivePlay"
            reqParam = req
            KLog.i(TAG, "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
        }
        protocolService.sendRequest(request, object : ProtocolService.CallBack<GirgirLiveplay.CancelApplyLiveInterConnectResp> {
                override fun get(): GirgirLiveplay.CancelApplyLiveInterConnectResp = GirgirLiveplay.CancelApplyLiveInterConnectResp()

                override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.CancelApplyLiveInterConnectResp>) {
                    KLog.i(
                        TAG,
                        "cancelApplyLiveInterConnect ${if (response.message.code == 0) "Success " else "onError"}" +
                                "code : ${response.message.code} -  ${response.message.message}]"
                    )
                    if (response.message.code == 0){
                        callback?.onDataLoaded(response.message.code)
                    } else {
                        callback?.onDataNotAvailable(response.message.code, response.message.message)
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    KLog.i(TAG, "cancelApplyLiveInterConnect onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
                    callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                }
            })
    }

    /**
     * Queries the applicant and other-user lists for a room position. position is non-nullable
     * here, unlike in applyLiveInterConnect.
     */
    fun queryApplyAndOtherUserList(sid: Long?, position: Int, callback: IDataCallback<GirgirLiveplay.QueryApplyAndOtherUserListResp>?){
        val req = GirgirLiveplay.QueryApplyAndOtherUserListReq().apply {
            this.sid = sid ?: 0
            this.position = position
            // Paging is fixed: only the first page is requested, starting at offset 0 with up to
            // 100 entries, and no parameter lets a caller ask for more.
            this.offset = 0
            this.count = 100
        }
        val protocolService = ProtocolService
        val request = ProtocolRequest().apply {
            functionName = "queryApplyAndOtherUserList"
            serverName = "girgirLivePlay"
            reqParam = req
            KLog.i(TAG, "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
        }
        protocolService.sendRequest(request, object : ProtocolService.CallBack<GirgirLiveplay.QueryApplyAndOtherUserListResp> {
                override fun get(): GirgirLiveplay.QueryApplyAndOtherUserListResp = GirgirLiveplay.QueryApplyAndOtherUserListResp()

                override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.QueryApplyAndOtherUserListResp>) {
                    KLog.i(
                        TAG,
                        "queryApplyAndOtherUserList ${if (response.message.code == 0) "Success " else "onError"}" +
                                "code : ${response.message.code} -  ${response.message.message}]"
                    )
                    if (response.message.code == 0){
                        // Delivers the whole response message rather than a single field, and
                        // nothing inside it is checked, so callers must handle empty or absent
                        // lists themselves.
                        callback?.onDataLoaded(response.message)
                    } else {
                        callback?.onDataNotAvailable(response.message.code, response.message.message)
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    KLog.i(TAG, "queryApplyAndOtherUserList onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
                    callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                }
            })
    }

    /**
     * Reusable callback for an online-user query reply, exposing the result as a list of UserInfo.
     */
    class OnlineUserCallback: ProtocolService.CallBack<GirgirLiveplay.QueryOnlineUserResp>{

        /**
         * Must be assigned before the reply arrives; while it is null, the result is logged and
         * dropped.
         */
        var callback: IDataCallback<List<GirgirUser.UserInfo>>? = null

        /**
         * Supplies the empty response instance of the type this callback expects, as the anonymous
         * callbacks above do.
         */
        override fun get(): GirgirLiveplay.QueryOnlineUserResp = GirgirLiveplay.QueryOnlineUserResp()

        override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.QueryOnlineUserResp>) {
            KLog.i(
                TAG,
                "queryOnlineUser ${if (response.message.code == 0) "Success " else "onError"}" +
                        "code : ${response.message.code} -  ${response.message.message}]"
            )
            // An empty or missing user list counts as failure, so a successful reply with no users
            // arrives through onDataNotAvailable with code 0, not as an empty list.
            if (response.message.code == 0 && !FP.isEmpty(response.message.userInfoList)){
                // toList() hands the caller a Kotlin List built from the response's userInfoList.
                callback?.onDataLoaded(response.message.userInfoList.toList())
            } else {
                callback?.onDataNotAvailable(response.message.code, response.message.message)
            }
        }

        override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
            KLog.i(TAG, "queryOnlineUser onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
            callback?.onDataNotAvailable(errorCode.code, errorCode.message)
        }

    }

    /**
     * Callback for an applicant-list query reply, exposing the result as a list of UserInfo.
     */
    class ApplyUserListCallback: ProtocolService.CallBack<GirgirLiveplay.QueryApplyUserListResp>{

        /**
         * As with the other nested callbacks, a null value means the result is only logged.
         */
        var callback: IDataCallback<List<GirgirUser.UserInfo>>? = null

        override fun get(): GirgirLiveplay.QueryApplyUserListResp = GirgirLiveplay.QueryApplyUserListResp()

        override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.QueryApplyUserListResp>) {
            KLog.i(
                TAG,
                "queryApplyUserList ${if (response.message.code == 0) "Success " else "onError"}" +
                        "code : ${response.message.code} -  ${response.message.message}]"
            )
            // Unlike OnlineUserCallback and FriendUserListCallback, only a null list fails here.
            // For example, code 0 with zero applicants calls onDataLoaded with an empty list, so
            // callers see "no applicants" as success.
            if (response.message.code == 0 && response.message.userInfoList != null){
                callback?.onDataLoaded(response.message.userInfoList.toList())
            } else {
                callback?.onDataNotAvailable(response.message.code, response.message.message)
            }
        }

        override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
            KLog.i(TAG, "queryApplyUserList onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
            callback?.onDataNotAvailable(errorCode.code, errorCode.message)
        }

    }

    /**
     * Callback for a friend-list query reply; it behaves like OnlineUserCallback, so an empty list
     * is reported as unavailable, not loaded.
     */
    class FriendUserListCallback: ProtocolService.CallBack<GirgirLiveplay.QueryFriendUserListResp>{

        /**
         * Must be set before the reply arrives, or the outcome is only logged.
         */
        var callback: IDataCallback<List<GirgirUser.UserInfo>>? = null

        override fun get(): GirgirLiveplay.QueryFriendUserListResp = GirgirLiveplay.QueryFriendUserListResp()

        override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.QueryFriendUserListResp>) {
            KLog.i(
                TAG,
                "queryFriendUserList ${if (response.message.code == 0) "Success " else "onError"}" +
                        "code : ${response.message.code} -  ${response.message.message}]"
            )
            // Same emptiness rule as OnlineUserCallback: code 0 with no friends goes to
            // onDataNotAvailable with code 0.
            if (response.message.code == 0 && !FP.isEmpty(response.message.userInfoList)){
                callback?.onDataLoaded(response.message.userInfoList.toList())
            } else {
                callback?.onDataNotAvailable(response.message.code, response.message.message)
            }
        }

        override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
            KLog.i(TAG, "queryFriendUserList onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
            callback?.onDataNotAvailable(errorCode.code, errorCode.message)
        }

    }

    /**
     * Asks the server to push an invite to inviteUid for room sid. Both ids are non-nullable, so
     * no 0 fallback is applied.
     */
    fun sendInvitePush(sid: Long, inviteUid: Long, callback: IDataCallback<Int>?) {
        val req = GirgirLiveplay.SendInvitePushReq().apply {
            this.sid = sid
            this.inviteUid = inviteUid
        }
        val protocolService = ProtocolService
        val request = ProtocolRequest().apply {
            functionName = "sendInvitePush"
            serverName = "girgirLivePlay"
            reqParam = req
            KLog.i(TAG, "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
        }
        protocolService.sendRequest(request, object : ProtocolService.CallBack<GirgirLiveplay.SendInvitePushResp> {
                override fun get(): GirgirLiveplay.SendInvitePushResp = GirgirLiveplay.SendInvitePushResp()

                override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.SendInvitePushResp>) {
                    KLog.i(
                        TAG,
                        "sendInvitePush ${if (response.message.code == 0) "Success " else "onError"}" +
                                "code : ${response.message.code} -  ${response.message.message}]"
                    )
                    // Only the code is examined, and success delivers 0, as in the other
                    // command-style calls.
                    if (response.message.code == 0){
                        callback?.onDataLoaded(response.message.code)
                    } else {
                        callback?.onDataNotAvailable(response.message.code, response.message.message)
                    }
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    KLog.i(TAG, "sendInvitePush onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
                    callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                }
            })
    }

    /**
     * Callback for a GirgirRevenue reply, unlike the others, which decode GirgirLiveplay messages.
     * It yields awardNum as an Int.
     */
    class SignUpAwardNoticeCallback: ProtocolService.CallBack<GirgirRevenue.SignUpAwardNoticeResp>{

        /**
         * Left null, the result is only logged.
         */
        var callback: IDataCallback<Int>? = null

        override fun get(): GirgirRevenue.SignUpAwardNoticeResp = GirgirRevenue.SignUpAwardNoticeResp()

        override fun onMessageSuccess(response: MessageResponse<GirgirRevenue.SignUpAwardNoticeResp>) {
            // This log line interpolates the whole response message object rather than its message
            // field, so its text differs from the other callbacks' logs.
            KLog.i(
                TAG,
                "signUpAwardNotice ${if (response.message.code == 0) "Success " else "onError"}" +
                        "code : ${response.message.code} -  ${response.message}]"
            )
            // Success needs both code 0 and flag set. A reply with code 0 and flag false goes to
            // onDataNotAvailable with code 0, so no award count reaches the caller.
            if (response.message.code == 0 && response.message.flag){
                // Delivers awardNum, not the response code, unlike the other Int callbacks in this
                // object.
                callback?.onDataLoaded(response.message.awardNum)
            } else {
                callback?.onDataNotAvailable(response.message.code, response.message.message)
            }
        }

        /**
         * Transport failure: the exception goes only to the log, and the callback receives the
         * failure's code and message.
         */
        override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
            KLog.i(TAG, "signUpAwardNotice onError [errorCode : ${errorCode.code} - ${errorCode.message}]$ex")
            callback?.onDataNotAvailable(errorCode.code, errorCode.message)
        }

    }
}
