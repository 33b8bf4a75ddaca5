/*
 * Sends one protocol request to the "queryUserCouplesP" function of the "findYouPrivilege" server,
 * asking for the couples privileges of one uid, and reports the outcome through an optional
 * callback. The callback gets the response only when its code is 0. A transport failure or a
 * nonzero code gives it null, and a uid of 0 returns without calling it at all.
 */
package com.duowan.voice.videochat.beauty

import com.girgir.proto.nano.FindYouPrivilege.QueryUserCouplesPReq
import com.girgir.proto.nano.FindYouPrivilege.QueryUserCouplesPResp
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

internal object CouplesPrivilegeRepository {

    private val TAG = "StickerRepository"

    fun queryUserCouplesPrivilege(
        uid: Long, function: ((QueryUserCouplesPResp?) -> Unit)?
    ) {
        // A zero uid is rejected before any request is built, and the callback is never invoked,
        // so a caller waiting on it gets no result in this case.
        if (uid == 0L) {
            KLog.info(TAG, "queryUserCouplesPrivilege uid = 0, ignored.")
            return
        }

        val req = QueryUserCouplesPReq()
        req.toUid = uid
        val request = ProtocolRequest()
        request.setFunctionName("queryUserCouplesP")
        request.setServerName("findYouPrivilege")
        request.setReqParam(req)
        KLog.info(
            TAG,
            "mFunctionName: ${request.getFunctionName()} mServerName: ${request.getServerName()} mReqParam: ${request.getReqParam()}"
        )

        ProtocolService.sendRequest(
            request,
            object : ProtocolService.CallBack<QueryUserCouplesPResp> {
                // Hands the service a fresh, empty response object of the expected type for this
                // request.
                override fun get(): QueryUserCouplesPResp = QueryUserCouplesPResp()

                override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                    KLog.error(
                        TAG,
                        "queryUserCouplesPrivilege.onMessageFail",
                        ex
                    )
                    // A failed call is reported the same way as a nonzero server code: the
                    // callback receives null.
                    function?.invoke(null)
                }

                override fun onMessageSuccess(response: MessageResponse<QueryUserCouplesPResp>) {
                    response.message.apply {
                        // Only code 0 counts as success. For example, code 0 passes the parsed
                        // message itself to the callback, while any other code is logged with the
                        // server's message and yields null.
                        if (code == 0) {
                            KLog.info(
                                TAG,
                                "queryUserCouplesPrivilege message = ${this}"
                            )
                            function?.invoke(this)
                        } else {
                            KLog.warn(
                                TAG,
                                "queryUserCouplesPrivilege fail,errorcode:${code}, message:${message}"
                            )
                            function?.invoke(null)
                        }
                    }
                }
            }
        )
    }
}
