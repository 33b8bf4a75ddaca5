package com.dorvarex.girgir.im.data

import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouRelation
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** The IM screens' server calls. */
object ChatRepository {
    private const val TAG = "ChatRepository"
    private const val LIKER_PAGE_SIZE = 20
    private val main = Handler(Looper.getMainLooper())

    /**
     * Loads page [page] (from 1) of the users who like me; [callback] gets [clear] back as isRefresh,
     * the page and its likers (none when the call fails), on the main thread.
     */
    fun getLikerList(page: Int, clear: Boolean, reqCount: Int, callback: (Boolean, Int, MutableList<Any>) -> Unit) {
        val req = FindYouRelation.GetUserLikerListReq().apply {
            offset = (page - 1) * LIKER_PAGE_SIZE
            count = LIKER_PAGE_SIZE
        }
        ProtocolService.sendRequest(ProtocolRequest().apply {
            serverName = "findYouRelation"
            functionName = "getUserLikerList"
            reqParam = req
        }, object : ProtocolService.CallBack<FindYouRelation.GetUserLikerListResp> {
            override fun get() = FindYouRelation.GetUserLikerListResp()

            override fun onMessageSuccess(response: MessageResponse<FindYouRelation.GetUserLikerListResp>) {
                val likers = response.message.userLikers?.toMutableList<Any>() ?: mutableListOf()
                main.post { callback(clear, page, likers) }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "getLikerList #$reqCount page $page failed ${errorCode.code}")
                main.post { callback(clear, page, mutableListOf()) }
            }
        })
    }
}
