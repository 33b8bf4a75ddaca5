// Part of the in-process stand-in for the app backend (see Backend.kt): the 1v1 call functions. An empty
// room for a call (girgirLivePlay.getEmptyRoomSidV2); the link-mic server "lpfLiveinterconnect" that
// records invites and relays them as unicasts ("lpfMedia"): an invite or its cancel to the invitee
// (inviteLiveInterconnectUnicast), an accept or refuse to the inviter (inviteLiveInterconnectResultUnicast),
// a close to the other side of the link (liveInterconnectEndUnicast); the media type of each user
// (lpfMedia.updateMediaType); and the pay-phone server "lpfExtbzPayphone": a user's cost standard (price
// per minute, 0 unless set with setPrice; an invite to a priced user is refused with 50 when the caller's diamonds
// are short of it, 54 when the caller's account is frozen) and a call's live data (its duration and type, 1 video or
// 2 voice; no income, as billing answers zero). Also the two checks before a call: the block status of two users
// (findYouRelation.getBlockStatus, set with block) and the caller's audio/video ban (girgirRcs.queryAVBannedStatus,
// set with banAV); the live-room ban a room checks (girgirRcs.queryAllRoomBannedStatus, set with banRooms); and the
// games a call offers (girgirLivePlay.getGameplayAndActivityList, none unless set with setGames), and a round of
// dice/mora played in a call (love100.sendDiceAndMoraGame) relayed to both users as diceAndMoraGameContentUniCast.
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirRcs
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfMedia
import com.yy.liveplatform.proto.nano.LpfUser
import org.json.JSONObject
import tv.athena.revenue.RevenueService

internal object LinkMicServer : Backend.Server {
    private const val LINK = "lpfLiveinterconnect"
    private const val MEDIA = "lpfMedia"
    private const val PAY = "lpfExtbzPayphone"
    const val CODE_NO_INVITE = 5
    const val CODE_BUSY = 6
    const val CODE_BAD_GAME = 7
    const val CODE_NO_BALANCE = 50
    const val CODE_FROZEN = 54
    const val INVITE_TIMEOUT_SECONDS = 30
    /** The business type of a video call (the app's ChatType.VIDEO). */
    private const val VIDEO = 7

    /** One invite/link: inviter in room sid asks invitee; accepted when linked, with start and end times. */
    class Link(val inviter: Long, val invitee: Long, val sid: Long, val businessType: Int) {
        val created = System.currentTimeMillis()
        var accepted = false
        var start = 0L
        var end = 0L
    }

    /** A link still on: accepted and not closed, or an invite not answered, cancelled nor timed out. */
    private fun Link.active() = end == 0L && (accepted || System.currentTimeMillis() - created < INVITE_TIMEOUT_SECONDS * 1000L)

    private var nextSid = 900_000L
    private val links = ArrayList<Link>()
    private val prices = HashMap<Long, Long>()
    val mediaTypes = HashMap<Long, Int>()
    val blocks = HashMap<Long, HashSet<Long>>()
    private val avBans = HashMap<Long, Pair<Int, String>>()
    private val roomBans = HashMap<Long, Pair<Int, String>>()
    private val games = HashMap<Int, List<GirgirLiveplay.GameplayAndActivityDetail>>()

    override fun register(backend: Backend) {
        registerChecks(backend)
        backend.register("girgirLivePlay", "getEmptyRoomSidV2", { GirgirLiveplay.GetEmptyRoomSidV2Req() }) {
            me()
            while (BackendStore.rooms.containsKey(nextSid) || links.any { it.sid == nextSid }) nextSid++
            GirgirLiveplay.GetEmptyRoomSidV2Resp().apply { sid = nextSid++ }
        }
        backend.register(LINK, "inviteLiveInterconnect", { LpfLiveinterconnect.InviteLiveInterconnectReq() }) { req ->
            val me = me()
            val invitee = req.invitee?.user?.uid ?: 0L
            if (req.isCancelInvite) cancel(me, invitee, req.businessType) else invite(me, invitee, req)
        }
        backend.register(LINK, "replyInviteLiveInterconnect", { LpfLiveinterconnect.ReplyInviteLiveInterconnectReq() }) { req ->
            val me = me()
            val inviter = req.inviterUserInfo?.user?.uid ?: 0L
            val link = links.lastOrNull { it.inviter == inviter && it.invitee == me && !it.accepted && it.active() }
            LpfLiveinterconnect.ReplyInviteLiveInterconnectResp().apply {
                if (link == null) { code = CODE_NO_INVITE; extend = "no invite from $inviter" }
                else {
                    if (req.isAccept) { link.accepted = true; link.start = System.currentTimeMillis() } else link.end = System.currentTimeMillis()
                    Backend.unicast(inviter, MEDIA, "inviteLiveInterconnectResultUnicast", LpfLiveinterconnect.InviteLiveInterconnectResultUnicast().apply {
                        businessType = link.businessType
                        isAccept = req.isAccept
                    })
                }
            }
        }
        backend.register(LINK, "getInviteLiveInterconnect", { LpfLiveinterconnect.GetInviteLiveInterconnectReq() }) { req ->
            val me = me()
            LpfLiveinterconnect.GetInviteLiveInterconnectResp().apply {
                isInvited = links.any { it.inviter == me && it.invitee == req.targetUid && !it.accepted && it.active() && it.businessType in req.businessTypes }
            }
        }
        backend.register(LINK, "closeLiveInterconnect", { LpfLiveinterconnect.CloseLiveInterconnectReq() }) { req ->
            val me = me()
            links.filter { it.sid == req.sid && it.end == 0L && (it.inviter == me || it.invitee == me) }.forEach { link ->
                link.end = System.currentTimeMillis()
                val other = if (link.inviter == me) link.invitee else link.inviter
                if (link.accepted) Backend.unicast(other, MEDIA, "liveInterconnectEndUnicast", LpfLiveinterconnect.LiveInterconnectEndUnicast().apply {
                    sid = link.sid
                    businessType = link.businessType
                })
            }
            LpfLiveinterconnect.CloseLiveInterconnectResp()
        }
        backend.register("love100", "sendDiceAndMoraGame", { FindYouYrpcNotice.SendDiceAndMoraGameReq() }) { req -> game(me(), req) }
        backend.register(MEDIA, "updateMediaType", { LpfMedia.UpdateMediaTypeReq() }) { req ->
            mediaTypes[me()] = req.mediaType
            LpfMedia.UpdateMediaTypeResp()
        }
        backend.register(PAY, "getCostStandard", { LpfExtbzPayphone.GetCostStandardReq() }) { req ->
            me()
            LpfExtbzPayphone.GetCostStandardResp().apply { costStandard = LpfExtbzPayphone.CostStandard().apply { price = prices[req.uid] ?: 0L } }
        }
        backend.register(PAY, "getLiveData", { LpfExtbzPayphone.GetLiveDataReq() }) { req ->
            val me = me()
            val link = links.lastOrNull { it.sid.toString() == req.liveId && it.accepted && (it.inviter == me || it.invitee == me) }
            LpfExtbzPayphone.GetLiveDataResp().apply {
                if (link != null) {
                    type = if (link.businessType == VIDEO) 1 else 2 // the end dialog's terms: 1 video, 2 voice
                    liveDuration = ((if (link.end != 0L) link.end else System.currentTimeMillis()) - link.start) / 1000
                }
            }
        }
    }

    private fun registerChecks(backend: Backend) {
        backend.register("findYouRelation", "getBlockStatus", { FindYouRelation.GetBlockStatusReq() }) { req ->
            me()
            FindYouRelation.GetBlockStatusResp().apply {
                status = (if (blocks[req.uid]?.contains(req.targetUid) == true) 1 else 0) +
                        (if (blocks[req.targetUid]?.contains(req.uid) == true) 2 else 0)
            }
        }
        backend.register("girgirRcs", "queryAVBannedStatus", { GirgirRcs.QueryAVBannedStatusReq() }) {
            val ban = avBans[me()]
            GirgirRcs.QueryAVBannedStatusResp().apply {
                if (ban != null) { code = 1; level = ban.first; content = ban.second }
            }
        }
        backend.register("girgirLivePlay", "getGameplayAndActivityList", { GirgirLiveplay.GetGameplayAndActivityListReq() }) { req ->
            me()
            GirgirLiveplay.GetGameplayAndActivityListResp().apply { list = games[req.type].orEmpty().toTypedArray() }
        }
        backend.register("girgirRcs", "queryAllRoomBannedStatus", { GirgirRcs.QueryAllRoomBannedStatusReq() }) {
            val ban = roomBans[me()]
            GirgirRcs.QueryAllRoomBannedStatusResp().apply {
                if (ban != null) { code = 1; banType = ban.first; content = ban.second; status = 1 }
            }
        }
    }

    /** Bans uid from live rooms: banType 1 all rooms, 2 its own room; content is the notice. */
    fun banRooms(uid: Long, banType: Int, content: String) {
        roomBans[uid] = banType to content
    }

    /** Sets the games offered for type (3 audio call, 4 video call). */
    fun setGames(type: Int, list: List<GirgirLiveplay.GameplayAndActivityDetail>) {
        games[type] = list
    }

    /** uid blocks targetUid. */
    fun block(uid: Long, targetUid: Long) {
        blocks.getOrPut(uid) { HashSet() }.add(targetUid)
    }

    /** Whether a or b blocked the other. */
    fun blockedEither(a: Long, b: Long) = blocks[a]?.contains(b) == true || blocks[b]?.contains(a) == true

    /** Bans uid's audio/video calls at level (1 and 2 stop calls) with the notice content. */
    fun banAV(uid: Long, level: Int, content: String) {
        avBans[uid] = level to content
    }

    private fun invite(me: Long, invitee: Long, req: LpfLiveinterconnect.InviteLiveInterconnectReq): LpfLiveinterconnect.InviteLiveInterconnectResp {
        val resp = LpfLiveinterconnect.InviteLiveInterconnectResp()
        val sid = req.invitee?.sid ?: 0L
        when {
            invitee !in BackendStore.users -> { resp.code = LivePlayServer.CODE_NO_USER; resp.extend = "no such user" }
            // A priced call: the caller's diamonds (the billing stand-in's, zero unless set) against the callee's price.
            (prices[invitee] ?: 0L) > 0 && RevenueService.isFrozen(me) -> { resp.code = CODE_FROZEN; resp.extend = "account frozen" }
            (prices[invitee] ?: 0L) > RevenueService.usable(me, RevenueService.DIAMOND) -> { resp.code = CODE_NO_BALANCE; resp.extend = "balance not enough" }
            links.any { it.active() && (it.accepted || it.inviter != me) && (invitee == it.inviter || invitee == it.invitee) } -> {
                resp.code = CODE_BUSY; resp.extend = "busy"
            }
            else -> {
                links.removeAll { it.inviter == me && it.end == 0L && !it.accepted }
                links.add(Link(me, invitee, sid, req.businessType))
                resp.waitSeconds = INVITE_TIMEOUT_SECONDS
                Backend.unicast(invitee, MEDIA, "inviteLiveInterconnectUnicast", inviteUnicast(me, sid, req.businessType, req.sourceExtend, false))
            }
        }
        return resp
    }

    private fun cancel(me: Long, invitee: Long, businessType: Int): LpfLiveinterconnect.InviteLiveInterconnectResp {
        val link = links.lastOrNull { it.inviter == me && it.invitee == invitee && !it.accepted && it.active() }
            ?: return LpfLiveinterconnect.InviteLiveInterconnectResp().apply { code = CODE_NO_INVITE; extend = "no invite to $invitee" }
        link.end = System.currentTimeMillis()
        Backend.unicast(invitee, MEDIA, "inviteLiveInterconnectUnicast", inviteUnicast(me, link.sid, businessType, "", true))
        return LpfLiveinterconnect.InviteLiveInterconnectResp()
    }

    private fun inviteUnicast(inviter: Long, sid: Long, businessType: Int, sourceExtend: String, cancel: Boolean) =
        LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply {
            val user = BackendStore.users[inviter]
            inviteUserInfo = LpfLiveinterconnect.LiveInterconnectInfo().apply {
                this.user = LpfUser.UserInfo().apply {
                    uid = inviter
                    nickName = user?.nickName ?: ""
                    avatarUrl = user?.avatarUrl ?: ""
                    gender = user?.gender ?: 0
                }
                this.sid = sid
            }
            isCancelInvite = cancel
            liveBzType = businessType
            this.businessType = businessType
            timeoutSeconds = INVITE_TIMEOUT_SECONDS
            extend = JSONObject().put("bzClientExtend", sourceExtend).toString()
        }

    /** A round sent by me to the other user of a call: refused outside a call or with a result the game cannot give. */
    private fun game(me: Long, req: FindYouYrpcNotice.SendDiceAndMoraGameReq) = FindYouYrpcNotice.SendDiceAndMoraGameResp().apply {
        val linked = links.any { it.accepted && it.end == 0L && setOf(it.inviter, it.invitee) == setOf(me, req.recvUid) }
        val possible = when (req.gameType) {
            1 -> req.gameContent in listOf("rock", "scissors", "paper")
            2 -> req.gameContent.toIntOrNull() in 1..6
            else -> false
        }
        when {
            !linked -> { code = CODE_NO_INVITE; message = "not in a call with ${req.recvUid}" }
            !possible -> { code = CODE_BAD_GAME; message = "no such result ${req.gameContent}" }
            else -> {
                val round = FindYouYrpcNotice.DiceAndMoraGameContentUniCast().apply {
                    gameType = req.gameType
                    sendUid = me
                    recvUid = req.recvUid
                    gameContent = req.gameContent
                }
                listOf(me, req.recvUid).forEach { Backend.unicast(it, "love100Notice", "diceAndMoraGameContentUniCast", round) }
            }
        }
    }

    /** Sets what a minute of a 1v1 call with uid costs (served by getCostStandard). */
    fun setPrice(uid: Long, price: Long) {
        prices[uid] = price
    }

    fun clear() {
        links.clear()
        prices.clear()
        mediaTypes.clear()
        blocks.clear()
        avBans.clear()
        roomBans.clear()
        games.clear()
    }
}
