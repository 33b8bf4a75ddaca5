/*
 * Wraps a callback-based protocol request in a suspend function that returns the users tied to a
 * uid for the gift-interactive query on the girgirLivePlay server. Every outcome resumes the
 * coroutine with an array: the server's list on success, and an empty array on transport failure
 * or a nonzero result code. Callers therefore never see an exception from these paths.
 */
package com.dorvarex.girgir.share.repository

import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import tv.athena.klog.api.KLog
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

object ShareRepository {

    suspend fun queryGiftInteractiveUserList(uid: Long): Array<GirgirUser.UserInfo> {
        return suspendCoroutine { continuation ->
            ProtocolService.sendRequest(
                ProtocolRequest().apply {
                    functionName = "queryGiftInteractiveUserList"
                    serverName = "girgirLivePlay"
                    reqParam = GirgirLiveplay.QueryGiftInteractiveUserListReq().apply {
                        this.uid = uid
                    }
                    KLog.i("ShareRepository", "mFunctionName: $functionName mServerName: $serverName mReqParam: $reqParam")
                },
                object : ProtocolService.CallBack<GirgirLiveplay.QueryGiftInteractiveUserListResp> {
                    // Gives ProtocolService a fresh empty response object on each call.
                    override fun get(): GirgirLiveplay.QueryGiftInteractiveUserListResp {
                        return GirgirLiveplay.QueryGiftInteractiveUserListResp()
                    }

                    override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                        KLog.e("ShareRepository", "queryGiftInteractiveUserList() onMessageFail, errorCode: ${errorCode.code}, description: ${errorCode.message}")
                        // Failure is folded into an empty result, so callers cannot tell it apart
                        // from a uid with no matching users.
                        continuation.resume(arrayOf())
                    }

                    override fun onMessageSuccess(response: MessageResponse<GirgirLiveplay.QueryGiftInteractiveUserListResp>) {
                        val result = response.message
                        // Code 0 means success, and any other code is handled like a failure,
                        // yielding an empty array.
                        if (result.code == 0) {
                            continuation.resume(result.userInfoList)
                        } else {
                            continuation.resume(arrayOf())
                            KLog.e("ShareRepository", "queryGiftInteractiveUserList fail, errorCode:${result.code}, message:${result.message}")
                        }
                    }
                })
        }
    }
}
