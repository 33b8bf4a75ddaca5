// Part of the in-process stand-in for the app backend (see Backend.kt): the chat screen's paid extras.
// Flipped (intimate) chats (findYouPrivilege): opening one with a user costs FLIPPED_CHAT_PRICE diamonds
// from the opener's balance and runs FLIPPED_CHAT_MILLIS; both users get openFlippedChatNotice. The
// intimate-chat invite (spfImdock.sendInviteImMsg) is delivered to the peer through the IM server, and a
// paid video message (spfImdock.deduceVideoImIncome) costs VIDEO_MSG_PRICE diamonds once. Each pair's intimacy,
// set with setIntimacy, is pushed to both users (love100Notice.updateUserIntimacyUnicast).
package com.yy.platform.baseservice.backend

import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirNotice
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.yy.spf.proto.nano.SpfImdock
import tv.athena.revenue.RevenueService

object FlippedChatServer : Backend.Server {
    private const val PRIVILEGE = "findYouPrivilege"
    private const val IMDOCK = "spfImdock"
    const val FLIPPED_CHAT_PRICE = 100L
    const val FLIPPED_CHAT_MILLIS = 24 * 3600 * 1000L
    const val VIDEO_MSG_PRICE = 10L
    const val BE_OPEN_COIN_REWARD = 2000
    const val MISSION_COIN_REWARD = 3000
    const val CODE_NOT_ENOUGH = 1
    const val CODE_NO_USER = 2
    const val CODE_VIDEO_NOT_ENOUGH = 30003
    const val CODE_VIDEO_PAID = 30015

    /** The pair's flipped chat: "min-max" uid -> end time. */
    private val flippedChats = HashMap<String, Long>()
    /** Who opened one before. */
    private val openers = HashSet<Long>()
    /** The pair's intimacy: "min-max" uid -> value (setIntimacy). */
    private val intimacies = HashMap<String, Long>()
    /** "payer-msgUuid" of the paid video messages. */
    private val paidVideos = HashSet<String>()

    private fun key(a: Long, b: Long) = "${minOf(a, b)}-${maxOf(a, b)}"

    override fun register(backend: Backend) {
        backend.register(PRIVILEGE, "getFlippedChatConfig", { FindYouPrivilege.GetFlippedChatConfigReq() }) {
            val me = me()
            FindYouPrivilege.GetFlippedChatConfigResp().apply {
                isNotFirstOpen = synchronized(this@FlippedChatServer) { me in openers }
                beOpenCoinReward = BE_OPEN_COIN_REWARD
                missionCoinReward = MISSION_COIN_REWARD
            }
        }
        backend.register(PRIVILEGE, "getFlippedChat", { FindYouPrivilege.GetFlippedChatReq() }) { req ->
            val end = synchronized(this@FlippedChatServer) { flippedChats[key(me(), req.targetUid)] }
            FindYouPrivilege.GetFlippedChatResp().apply {
                if (end != null) flippedChat = FindYouPrivilege.FlippedChat().apply { targetUid = req.targetUid; endTime = end }
            }
        }
        backend.register(PRIVILEGE, "queryFlippedRemindInfo", { FindYouPrivilege.QueryFlippedRemindInfoReq() }) { req ->
            val end = synchronized(this@FlippedChatServer) { flippedChats[key(me(), req.targetUid)] } ?: 0L
            FindYouPrivilege.QueryFlippedRemindInfoResp().apply {
                validTime = (end - System.currentTimeMillis()).coerceAtLeast(0)
                priceTitle = "$FLIPPED_CHAT_PRICE[diamond]"
            }
        }
        backend.register(PRIVILEGE, "openFlippedChat", { FindYouPrivilege.OpenFlippedChatReq() }) { req ->
            val me = me()
            FindYouPrivilege.OpenFlippedChatResp().apply {
                when {
                    req.targetUid !in BackendStore.users -> { code = CODE_NO_USER; message = "no such user" }
                    !pay(me, FLIPPED_CHAT_PRICE) -> { code = CODE_NOT_ENOUGH; message = "balance not enough" }
                    else -> open(me, req.targetUid)
                }
            }
        }
        backend.register(PRIVILEGE, "missYouClick", { FindYouPrivilege.MissYouClickReq() }) { req ->
            val me = me()
            val name = BackendStore.users[me]?.nickName ?: ""
            IMServer.deliver(me, req.targetUid, HMR.Content.Text("$name 想你了"))
            FindYouPrivilege.MissYouClickResp().apply { message = "已告诉TA你想TA了" }
        }
        backend.register(IMDOCK, "sendInviteImMsg", { SpfImdock.SendInviteImMsgReq() }) { req ->
            val me = me()
            SpfImdock.SendInviteImMsgResp().apply {
                if (req.targetUid !in BackendStore.users) { code = CODE_NO_USER; message = "no such user" }
                else IMServer.deliver(me, req.targetUid, HMR.Content.Text("${BackendStore.users[me]?.nickName ?: ""} 邀请你开通亲密聊"))
            }
        }
        backend.register(IMDOCK, "deduceVideoImIncome", { SpfImdock.DeduceVideoImIncomeReq() }) { req ->
            val k = "${me()}-${req.msgUuid}"
            SpfImdock.DeduceVideoImIncomeResp().apply {
                when {
                    synchronized(this@FlippedChatServer) { k in paidVideos } -> code = CODE_VIDEO_PAID
                    !pay(me(), VIDEO_MSG_PRICE) -> { code = CODE_VIDEO_NOT_ENOUGH; message = "balance not enough" }
                    else -> synchronized(this@FlippedChatServer) { paidVideos.add(k) }
                }
            }
        }
    }

    /** Opens (or extends) the pair's flipped chat and tells both users. */
    private fun open(me: Long, targetUid: Long) {
        val end = synchronized(this) {
            openers.add(me)
            val k = key(me, targetUid)
            val end = maxOf(flippedChats[k] ?: 0L, System.currentTimeMillis()) + FLIPPED_CHAT_MILLIS
            flippedChats[k] = end
            end
        }
        val notice = FindYouPrivilege.OpenFlippedChatNotice().apply {
            flippedChat = FindYouPrivilege.FlippedChat().apply { this.targetUid = targetUid; openType = 1; endTime = end }
            beOpenCoinReward = BE_OPEN_COIN_REWARD
        }
        listOf(me, targetUid).forEach { Backend.unicast(it, PRIVILEGE, "openFlippedChatNotice", notice) }
    }

    /** Sets the intimacy of [a] and [b] and pushes it to both (love100Notice.updateUserIntimacyUnicast, naming the other). */
    fun setIntimacy(a: Long, b: Long, value: Long) {
        synchronized(this) { intimacies[key(a, b)] = value }
        listOf(a to b, b to a).forEach { (to, other) ->
            Backend.unicast(to, "love100Notice", "updateUserIntimacyUnicast", GirgirNotice.UpdateUserIntimacyUnicast().apply {
                userIntimacy = GirgirNotice.UserIntimacy().apply { targetUid = other; intimacy = value }
            })
        }
    }

    /** Takes [price] diamonds from [uid]; false when they fall short. */
    private fun pay(uid: Long, price: Long): Boolean {
        val d = RevenueService.DIAMOND
        val account = RevenueService.accountsOf(uid).first { it.currencyType == d }
        if (RevenueService.isFrozen(uid) || RevenueService.usable(uid, d) < price) return false
        RevenueService.setBalance(uid, d, account.amount - price, account.freezed)
        return true
    }

    @Synchronized
    fun clear() {
        flippedChats.clear()
        openers.clear()
        paidVideos.clear()
        intimacies.clear()
    }
}
