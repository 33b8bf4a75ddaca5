// Part of the in-process stand-in for the app backend (see Backend.kt): what the chat's dialogs ask for —
// the users recommended after a failed send (girgirUser.getImRecommendUserList), the male quick-reply gift
// counter (girgirUser.maleQuickReplyGivegiftCount), the business cards getTargetBusinessCard answers with
// (filled with `setBusinessCard`), and the mutual guard between two users (findYouRelation.getGuardInfo /
// inviteGuard; each change is pushed to both as findYouRelation.guardStatusUpdateUnicast).
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.relation.nano.Guard

object ChatExtrasServer : Backend.Server {
    const val CODE_NO_USER = 1
    const val CODE_SELF = 2
    const val RECOMMEND_COUNT = 3
    const val GUARD_INVITED = 1L
    const val GUARD_ON = 2L

    class Card(val emotion: String, val wechat: String, val explanation: String, val totalIntimacy: Long)

    /** uid -> the business card shown to others */
    val cards = HashMap<Long, Card>()
    /** uid -> taps on the quick-reply gift send */
    val quickReplyGiftCounts = HashMap<Long, Int>()
    /** uid -> (target uid -> uid's guard status towards target) */
    private val guards = HashMap<Long, HashMap<Long, Long>>()

    override fun register(backend: Backend) {
        backend.register("girgirUser", "getImRecommendUserList", { GirgirUser.GetImRecommendUserListReq() }) {
            val me = me()
            val myGender = BackendStore.users[me]?.gender
            GirgirUser.GetImRecommendUserListResp().apply {
                userInfos = BackendStore.users.values.filter { it.uid != me && it.gender != myGender }
                    .filter { LinkMicServer.blocks[me]?.contains(it.uid) != true && LinkMicServer.blocks[it.uid]?.contains(me) != true }
                    .sortedByDescending { BackendStore.logins[it.uid] ?: 0L }
                    .take(RECOMMEND_COUNT).mapNotNull { UserServer.userFor(me, it.uid) }.toTypedArray()
            }
        }
        backend.register("girgirUser", "maleQuickReplyGivegiftCount", { GirgirUser.MaleQuickReplyGivegiftCountReq() }) {
            val me = me()
            quickReplyGiftCounts[me] = (quickReplyGiftCounts[me] ?: 0) + 1
            GirgirUser.MaleQuickReplyGivegiftCountResp()
        }
        backend.register("findYouRelation", "getGuardInfo", { Guard.GetGuardInfoReq() }) { req ->
            val me = me()
            Guard.GetGuardInfoResp().apply {
                if (req.targetUid !in BackendStore.users) { code = CODE_NO_USER; message = "no such user" }
                else guardInfo = guardInfo(me, req.targetUid)
            }
        }
        backend.register("findYouRelation", "inviteGuard", { Guard.InviteGuardReq() }) { req ->
            val me = me()
            Guard.InviteGuardResp().apply {
                when {
                    req.targetUid == me -> { code = CODE_SELF; message = "cannot guard yourself" }
                    req.targetUid !in BackendStore.users -> { code = CODE_NO_USER; message = "no such user" }
                    else -> {
                        // An invitation to one who already invited me makes both guard each other.
                        if (status(req.targetUid, me) == GUARD_INVITED) {
                            setStatus(me, req.targetUid, GUARD_ON)
                            setStatus(req.targetUid, me, GUARD_ON)
                        } else if (status(me, req.targetUid) == 0L) {
                            setStatus(me, req.targetUid, GUARD_INVITED)
                        }
                        guardInfo = guardInfo(me, req.targetUid)
                    }
                }
            }
        }
    }

    /** The card of [uid] as getTargetBusinessCard answers it. */
    fun fillCard(uid: Long, resp: GirgirUser.GetTargetBusinessCardResp) {
        cards[uid]?.let {
            resp.emotion = it.emotion
            resp.wechat = it.wechat
            resp.explanation = it.explanation
            resp.totalIntimacy = it.totalIntimacy
        }
    }

    private fun status(uid: Long, target: Long) = guards[uid]?.get(target) ?: 0L

    private fun guardInfo(me: Long, target: Long) = Guard.GuardInfo().apply {
        uid = me
        targetUid = target
        selfStatus = status(me, target)
        targetStatus = status(target, me)
    }

    private fun setStatus(uid: Long, target: Long, status: Long) {
        guards.getOrPut(uid) { HashMap() }[target] = status
        val update = Guard.GuardStatusUpdate().also { it.uid = uid; it.targetUid = target; it.status = status }
        Backend.unicast(uid, "findYouRelation", "guardStatusUpdateUnicast", update)
        Backend.unicast(target, "findYouRelation", "guardStatusUpdateUnicast", update)
    }

    fun clear() {
        cards.clear()
        quickReplyGiftCounts.clear()
        guards.clear()
    }
}
