package com.dorvarex.girgir.im.data

import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.relation.nano.Guard
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfImdock
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** The IM screens' server calls. */
object ChatRepository {
    private const val TAG = "ChatRepository"
    private const val LIKER_PAGE_SIZE = 20
    private const val VISITOR_PAGE_SIZE = 20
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

    /** Loads page [page] (from 1) of the users who visited my profile; [callback] gets null when the call fails, on the main thread. */
    fun getRecentVisitors(page: Int, callback: (GirgirUser.GetRecentVisitorsV2Resp?) -> Unit) {
        UserRepository.getRecentVisitors((page - 1) * VISITOR_PAGE_SIZE, VISITOR_PAGE_SIZE,
            object : IDataCallback<GirgirUser.GetRecentVisitorsV2Resp> {
                override fun onDataLoaded(result: GirgirUser.GetRecentVisitorsV2Resp) {
                    main.post { callback(result) }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    KLog.e(TAG, "getRecentVisitors page $page failed $errorCode $desc")
                    main.post { callback(null) }
                }
            })
    }

    /** Stores a new topic template of mine; [callback] gets whether it was stored and the server's text. */
    fun addCustomizeImTopicV1(req: GirgirNotice.AddCustomizeImTopicV1Req, callback: (Boolean, String) -> Unit) {
        rpc("girgirNotice", "addCustomizeImTopicV1", req, { GirgirNotice.AddCustomizeImTopicV1Resp() }, { callback(false, it) }) { resp ->
            callback(resp?.code == 0, resp?.message ?: "")
        }
    }

    /** Replaces my topic template req.id; [callback] gets whether it was saved and the server's text. */
    fun editCustomizeImTopic(req: GirgirNotice.EditCustomizeImTopicV1Req, callback: (Boolean, String) -> Unit) {
        rpc("girgirNotice", "editCustomizeImTopicV1", req, { GirgirNotice.EditCustomizeImTopicV1Resp() }, { callback(false, it) }) { resp ->
            callback(resp?.code == 0, resp?.message ?: "")
        }
    }

    /** Deletes my topic template [id]; [callback] gets whether it was deleted. */
    fun delCustomizeImTopicV1(id: Long, callback: (Boolean) -> Unit) {
        val req = GirgirNotice.DelCustomizeImTopicV1Req().apply { this.id = id }
        rpc("girgirNotice", "delCustomizeImTopicV1", req, { GirgirNotice.DelCustomizeImTopicV1Resp() }) { resp ->
            callback(resp?.code == 0)
        }
    }

    /** My topic templates, oldest first; [callback] gets none when the call fails. */
    fun queryCustomizeImTopicV1(callback: (List<GirgirNotice.CustomizeImTopicV1>) -> Unit) {
        rpc("girgirNotice", "queryCustomizeImTopicV1", GirgirNotice.QueryCustomizeImTopicV1Req(), { GirgirNotice.QueryCustomizeImTopicV1Resp() }) { resp ->
            callback(resp?.topics?.toList() ?: emptyList())
        }
    }
    /** Counts one send of the male quick-reply gift dialog on the server. */
    fun maleQuickReplyGivegiftCount() {
        rpc("girgirUser", "maleQuickReplyGivegiftCount", GirgirUser.MaleQuickReplyGivegiftCountReq(),
            { GirgirUser.MaleQuickReplyGivegiftCountResp() }) { resp ->
            KLog.i(TAG, "maleQuickReplyGivegiftCount ${resp?.code}")
        }
    }

    /** The users recommended after a failed send; [callback] gets none when the call fails, on the main thread. */
    fun getImRecommendUserList(callback: (MutableList<GirgirUser.UserInfo>) -> Unit) {
        rpc("girgirUser", "getImRecommendUserList", GirgirUser.GetImRecommendUserListReq(),
            { GirgirUser.GetImRecommendUserListResp() }) { resp ->
            callback(resp?.takeIf { it.code == 0 }?.userInfos?.toMutableList() ?: mutableListOf())
        }
    }

    /** The guard state between me and [targetUid]; [callback] gets null when the call fails, on the main thread. */
    fun getGuardInfo(targetUid: Long, callback: (Guard.GuardInfo?) -> Unit) {
        rpc("findYouRelation", "getGuardInfo", Guard.GetGuardInfoReq().apply { this.targetUid = targetUid },
            { Guard.GetGuardInfoResp() }) { resp -> callback(resp?.takeIf { it.code == 0 }?.guardInfo) }
    }

    /** Invites [targetUid] to guard each other; [callback] gets the new guard state, or null and the reason it failed. */
    fun inviteGuard(targetUid: Long, callback: (Guard.GuardInfo?, String?) -> Unit) {
        rpc("findYouRelation", "inviteGuard", Guard.InviteGuardReq().apply { this.targetUid = targetUid },
            { Guard.InviteGuardResp() }) { resp ->
            if (resp != null && resp.code == 0) callback(resp.guardInfo, null) else callback(null, resp?.message)
        }
    }

    /** The flipped-chat settings (first open or not, the coin rewards); null when the call fails. */
    fun getFlippedChatConfig(callback: (FindYouPrivilege.GetFlippedChatConfigResp?) -> Unit) =
        rpc("findYouPrivilege", "getFlippedChatConfig", FindYouPrivilege.GetFlippedChatConfigReq(), { FindYouPrivilege.GetFlippedChatConfigResp() }, callback = callback)

    /** The flipped chat running with [targetUid], null when none runs or the call fails. */
    fun getFlippedChat(targetUid: Long, callback: (FindYouPrivilege.FlippedChat?) -> Unit) =
        rpc("findYouPrivilege", "getFlippedChat", FindYouPrivilege.GetFlippedChatReq().apply { this.targetUid = targetUid },
            { FindYouPrivilege.GetFlippedChatResp() }) { callback(it?.flippedChat) }

    /** Opens a flipped chat with [targetUid]; [callback] gets 0 opened, 1 the diamonds fall short, another code (or -1) on failure. */
    fun openFlippedChat(targetUid: Long, callback: (Int) -> Unit) =
        rpc("findYouPrivilege", "openFlippedChat", FindYouPrivilege.OpenFlippedChatReq().apply { this.targetUid = targetUid },
            { FindYouPrivilege.OpenFlippedChatResp() }) { callback(it?.code ?: -1) }

    /** What a flipped chat with [uid] takes (time left, price); null when the call fails. */
    fun queryFlippedRemindInfo(uid: Long, callback: (FindYouPrivilege.QueryFlippedRemindInfoResp?) -> Unit) =
        rpc("findYouPrivilege", "queryFlippedRemindInfo", FindYouPrivilege.QueryFlippedRemindInfoReq().apply { targetUid = uid },
            { FindYouPrivilege.QueryFlippedRemindInfoResp() }) { callback(it?.takeIf { resp -> resp.code == 0 }) }

    /** Tells [uid] I miss them; [callback] gets the text to show. */
    fun missYouClick(uid: Long, callback: (String) -> Unit) =
        rpc("findYouPrivilege", "missYouClick", FindYouPrivilege.MissYouClickReq().apply { targetUid = uid },
            { FindYouPrivilege.MissYouClickResp() }) { callback(it?.message ?: "") }

    /** Invites [targetUid] into an intimate chat; null when the call fails. */
    fun sendInviteImMsg(targetUid: Long, callback: (SpfImdock.SendInviteImMsgResp?) -> Unit) =
        rpc("spfImdock", "sendInviteImMsg", SpfImdock.SendInviteImMsgReq().apply { this.targetUid = targetUid },
            { SpfImdock.SendInviteImMsgResp() }, callback = callback)

    /** Pays for watching the video message [msgUuid] from [senderUid]; null when the call fails. */
    fun deduceVideoImIncome(senderUid: Long, msgUuid: String, callback: (SpfImdock.DeduceVideoImIncomeResp?) -> Unit) =
        rpc("spfImdock", "deduceVideoImIncome", SpfImdock.DeduceVideoImIncomeReq().apply { this.senderUid = senderUid; this.msgUuid = msgUuid },
            { SpfImdock.DeduceVideoImIncomeResp() }, callback = callback)

    /**
     * Sends [req] to serverName.functionName; [callback] gets the answer, or null when the call fails, on the main
     * thread. Given [failed], a failure hands it the server's error text instead.
     */
    private fun <T : MessageNano> rpc(serverName: String, functionName: String, req: MessageNano, newResp: () -> T,
                                      failed: ((String) -> Unit)? = null, callback: (T?) -> Unit) {
        ProtocolService.sendRequest(ProtocolRequest().apply {
            this.serverName = serverName
            this.functionName = functionName
            reqParam = req
        }, object : ProtocolService.CallBack<T> {
            override fun get() = newResp()

            override fun onMessageSuccess(response: MessageResponse<T>) {
                main.post { callback(response.message) }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                KLog.e(TAG, "$serverName.$functionName failed ${errorCode.code} ${errorCode.message}")
                main.post { if (failed != null) failed(errorCode.message) else callback(null) }
            }
        })
    }
}
