// Part of the in-process stand-in for the app backend (see Backend.kt): the girgirUser server (user infos, visitors, remark
// names, youth mode, index show, channel report, heartbeat, bind infos, third-party media, the home
// tab's user lists), plus girgirRevenue.checkUserIsPresident and findYouUserPromote.batchStrikeUpV1 that the user pages send,
// and girgirRevenue.userUnfreezeAccount that the freeze notice's cancel button sends.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.FindYouUserPromote
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirUser
import com.yy.platform.baseservice.backend.BackendStore.users

internal object UserServer : Backend.Server {
    private const val SERVER = "girgirUser"
    const val CODE_NO_USER = 1
    const val TYPE_NEARBY = 1
    const val TYPE_NEW = 2
    const val PAGE_SIZE = 20
    private const val TIPS_VISITORS = 3

    override fun register(backend: Backend) {
        backend.register(SERVER, "getUserInfos", { GirgirUser.GetUserInfosReq() }) { req ->
            GirgirUser.GetUserInfosResp().apply {
                userInfos = req.uids.toList().mapNotNull { userFor(uid, it) }.toTypedArray()
            }
        }
        backend.register(SERVER, "getIndexConfig", { GirgirUser.GetIndexConfigReq() }) {
            GirgirUser.GetIndexConfigResp().apply {
                BackendStore.indexEntrance?.let { entranceInfo = BackendStore.copy(it, GirgirUser.EntranceInfo()) }
                indexEntranceList = BackendStore.indexEntrances.map { BackendStore.copy(it, GirgirUser.EntranceInfo()) }.toTypedArray()
            }
        }
        backend.register(SERVER, "getBaseInfos", { GirgirUser.GetBaseInfosReq() }) {
            GirgirUser.GetBaseInfosResp().apply { refuseUnknown(me()) { code = it; message = "no such user" } }
        }
        backend.register(SERVER, "getTargetBusinessCard", { GirgirUser.GetTargetBusinessCardReq() }) { req ->
            GirgirUser.GetTargetBusinessCardResp().apply {
                refuseUnknown(req.targetUid) { code = it; message = "no such user" }
                if (code == 0) ChatExtrasServer.fillCard(req.targetUid, this)
            }
        }
        backend.register(SERVER, "getMyBusinessCard", { GirgirUser.GetMyBusinessCardReq() }) {
            GirgirUser.GetMyBusinessCardResp().apply { refuseUnknown(me()) { code = it; message = "no such user" } }
        }
        backend.register(SERVER, "modifyUserRemarkName", { GirgirUser.ModifyUserRemarkNameReq() }) { req ->
            val me = me()
            GirgirUser.ModifyUserRemarkNameResp().apply {
                refuseUnknown(req.targetUid) { code = it; message = "no such user" }
                if (code == 0) BackendStore.remarks.getOrPut(me) { HashMap() }[req.targetUid] = req.remarkName
            }
        }
        backend.register(SERVER, "saveYouthMode", { GirgirUser.SaveYouthModeReq() }) { req ->
            BackendStore.youthMode[me()] = req.isOpen
            GirgirUser.SaveYouthModeResp()
        }
        backend.register(SERVER, "channelReport", { GirgirUser.ChannelReportReq() }) { req ->
            BackendStore.channels[me()] = req.channel
            GirgirUser.ChannelReportResp()
        }
        backend.register(SERVER, "saveVisitor", { GirgirUser.SaveVisitorReq() }) { req ->
            val me = me()
            GirgirUser.SaveVisitorResp().apply {
                refuseUnknown(req.targetUid) { code = it; message = "no such user" }
                if (code == 0 && req.targetUid != me) visit(me, req.targetUid)
            }
        }
        backend.register(SERVER, "getRecentVisitorsV2", { GirgirUser.GetRecentVisitorsV2Req() }) { req ->
            val me = me()
            val all = BackendStore.visits[me].orEmpty().entries.sortedByDescending { it.value }
            if (req.offset <= 0) BackendStore.visitsReadAt[me] = System.currentTimeMillis()
            GirgirUser.GetRecentVisitorsV2Resp().apply {
                totalNum = all.size
                userVisitors = all.drop(req.offset.coerceAtLeast(0)).take(if (req.count > 0) req.count else all.size)
                    .mapNotNull { (visitor, time) ->
                        userFor(me, visitor)?.let { info -> GirgirUser.UserVisitor().apply { userInfo = info; visitTime = time } }
                    }.toTypedArray()
            }
        }
        // the visits not yet listed by getRecentVisitorsV2, and the latest visitors
        backend.register(SERVER, "getRecentVisitorsTips", { GirgirUser.GetRecentVisitorsTipsReq() }) {
            val me = me()
            val all = BackendStore.visits[me].orEmpty().entries.sortedByDescending { it.value }
            val readAt = BackendStore.visitsReadAt[me] ?: 0L
            GirgirUser.GetRecentVisitorsTipsResp().apply {
                unreadNum = all.count { it.value > readAt }
                userInfos = all.take(TIPS_VISITORS).mapNotNull { userFor(me, it.key) }.toTypedArray()
            }
        }
        backend.register(SERVER, "saveIndexShow", { GirgirUser.SaveIndexShowReq() }) { req ->
            BackendStore.indexShow[me()] = req.indexShow
            GirgirUser.SaveIndexShowResp()
        }
        backend.register(SERVER, "userHeartbeat", { GirgirUser.UserHeartbeatReq() }) {
            val now = System.currentTimeMillis()
            BackendStore.heartbeats[me()] = now
            GirgirUser.UserHeartbeatResp().apply { nowTime = now }
        }
        backend.register(SERVER, "getUserBindInfos", { GirgirUser.GetUserBindInfosReq() }) {
            GirgirUser.GetUserBindInfosResp().apply { userBindInfos = BackendStore.bindInfos[me()].orEmpty().toTypedArray() }
        }
        backend.register(SERVER, "save3rdPartyMultiMedia", { GirgirUser.Save3rdPartyMultiMediaReq() }) { req ->
            val me = me()
            GirgirUser.Save3rdPartyMultiMediaResp().apply {
                refuseUnknown(me) { code = it; message = "no such user" }
                if (code == 0) {
                    users[me]!!.instagram = req.thirdPartyMultiMedia
                    thirdPartyMultiMedia = req.thirdPartyMultiMedia
                }
            }
        }
        backend.register(SERVER, "getRecommendUsers", { GirgirUser.GetRecommendUsersReq() }) { req ->
            val me = me()
            GirgirUser.GetRecommendUsersResp().apply {
                users = recommendUsers(me, req.type).drop(req.page.coerceAtLeast(0) * PAGE_SIZE).take(PAGE_SIZE)
                    .mapNotNull { userFor(me, it.uid) }.toTypedArray()
            }
        }
        backend.register("girgirRevenue", "checkUserIsPresident", { GirgirRevenue.CheckUserIsPresidentReq() }) { req ->
            GirgirRevenue.CheckUserIsPresidentResp().apply { isPresident = req.uid in BackendStore.presidents }
        }
        backend.register("girgirRevenue", "userUnfreezeAccount", { GirgirRevenue.UserUnfreezeAccountReq() }) { req ->
            BackendStore.unfreezes.getOrPut(me()) { ArrayList() }.add(req.freezeId)
            GirgirRevenue.UserUnfreezeAccountResp()
        }
        backend.register("findYouUserPromote", "batchStrikeUpV1", { FindYouUserPromote.BatchStrikeUpV1Req() }) { req ->
            val me = me()
            val known = req.targetUids.filter { it in users && it != me }
            FindYouUserPromote.BatchStrikeUpV1Resp().apply {
                if (known.isEmpty()) {
                    code = CODE_NO_USER
                    message = "no user to greet"
                } else {
                    BackendStore.strikeUps.getOrPut(me) { HashSet() }.addAll(known)
                }
            }
        }
    }

    /**
     * The home lists for [me], newest users first: recommend = the other users of the opposite gender,
     * nearby = those of them in my city (all of them when my city is unknown), new = users created in
     * the last 7 days.
     */
    fun recommendUsers(me: Long, type: Int): List<GirgirUser.UserInfo> {
        val mine = users[me]
        val others = users.values.filter { it.uid != me }.sortedByDescending { it.createTime }
        val opposite = others.filter { mine == null || it.gender != mine.gender }
        return when (type) {
            TYPE_NEARBY -> if (mine?.city.isNullOrEmpty()) opposite else opposite.filter { it.city == mine!!.city }
            TYPE_NEW -> others.filter { System.currentTimeMillis() - it.createTime <= 7 * 24 * 3600 * 1000L }
            else -> opposite
        }
    }

    /** The user as viewer sees it: a copy whose remark name is the viewer's remark, else the user's nickname. */
    fun userFor(viewer: Long, uid: Long): GirgirUser.UserInfo? =
        users[uid]?.let { stored ->
            BackendStore.copy(stored, GirgirUser.UserInfo()).apply {
                remarkName = BackendStore.remarks[viewer]?.get(uid)?.ifEmpty { null } ?: stored.nickName
            }
        }

    private inline fun refuseUnknown(uid: Long, refuse: (Int) -> Unit) {
        if (uid !in users) refuse(CODE_NO_USER)
    }

    fun visit(visitor: Long, uid: Long) {
        BackendStore.visits.getOrPut(uid) { HashMap() }[visitor] = System.currentTimeMillis()
    }

    /** A signed-in uid has a user record. */
    fun ensureUser(uid: Long) {
        if (uid !in users) users[uid] = GirgirUser.UserInfo().apply { this.uid = uid; createTime = System.currentTimeMillis() }
    }

    /** Stores the new gender and tells the user's sessions. */
    fun changeGender(uid: Long, gender: Int) {
        users[uid]?.gender = gender
        Backend.unicast(uid, SERVER, "userGenderChangeUnicast", GirgirUser.UserGenderChangeUnicast().apply {
            this.uid = uid
            this.gender = gender
        })
    }
}
