/*
 * Runs the chat dialogs and the VIP gate inside a Robolectric-built MainActivity. The logIn step
 * seeds the logged-in user at the NORMAL VIP level, plus two peers, through Backend, IMServer and
 * RevenueService. Each test opens the main page and shows one dialog through its own entry point.
 * It then polls with idleUntil until the fragment has a view, reads texts or clicks buttons, and
 * checks the effect: the clipboard, sent IM messages, balances, counters or a callback. The tests
 * that need the SENIOR level raise it mid-test by replacing the user record in Backend and
 * refreshing it through IUserService.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.buildTracked
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.testUser
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.putConfig
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.ui.chat.ChatLongClickListener
import com.dorvarex.girgir.im.ui.chat.SeniorVipAction
import com.dorvarex.girgir.im.ui.dialog.InviteGuardDialog
import com.dorvarex.girgir.im.ui.dialog.MaleQuickReplyDialog
import com.dorvarex.girgir.im.ui.dialog.MsgFailRecommendUserDialog
import com.dorvarex.girgir.im.ui.dialog.SeniorVipTipsDialog
import com.dorvarex.girgir.im.ui.dialog.UserProfileCardDialog
import com.dorvarex.girgir.im.ui.dialog.WechatReachDialog
import com.dorvarex.girgir.im.ui.dialog.WechatUnblockDialog
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.vip.VipHelper
import com.dorvarex.girgir.vip.VipUtil
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.relation.nano.Guard
import com.google.gson.Gson
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.ChatExtrasServer
import com.yy.platform.loginlite.AuthCore
import com.yy.spf.proto.nano.SpfImcustom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.revenue.RevenueService

/** The chat's dialogs and VIP gate, shown over the app's main page. */
@RunWith(RobolectricTestRunner::class)
class ChatDialogsTest {

    private val phone = "13900000000"
    /**
     * A getter, so the uid is recomputed from the phone on every read instead of being captured
     * once when the test class is built.
     */
    private val me get() = AuthCore.uidOf(phone)
    /**
     * Both peers are seeded with gender 0 while the current user has gender 1; the recommendation
     * test depends on that split.
     */
    private val alice = 5001L
    private val carol = 5002L

    /**
     * Every seeded user gets an avatar URL built from the uid and a createTime of 0, so only uid,
     * name, gender and VIP level differ between users.
     */
    private fun user(uid: Long, name: String, gender: Int, vip: Int = 0) = testUser(uid, name, gender, vip, "http://img/$uid", createTime = 0)

    /**
     * The NORMAL level set here is what keeps the current user below SENIOR until a test replaces
     * the record.
     */
    @Before
    fun logIn() = logInWithUsers(phone, user(me, "Me", 1, vip = UserVipLevel.NORMAL.level), user(alice, "Alice", 0), user(carol, "Carol", 0))

    private fun openMain(): MainActivity {
        val main = buildTracked(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        // Lets startup work run before any dialog is shown, so later polls start from a settled
        // main page.
        idleUntil(10)
        return main
    }

    /**
     * Counts a dialog only once its view exists, so an instance that is added but not yet created,
     * or already torn down, reads as null; tests poll this both for appearance and for dismissal.
     */
    private inline fun <reified T : DialogFragment> shown(main: MainActivity): T? =
        main.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.takeIf { it.view != null }

    /**
     * Uses requireView, which throws when the dialog has no view, so call it only on an instance
     * that shown returned.
     */
    private fun text(dialog: DialogFragment, id: Int) = dialog.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun wechatReachDialogMasksTheIdBelowTheUnlockValueAndOffersTheCopyAtIt() {
        val main = openMain()
        // Written after the page is open but before show, so the dialog reads the 500 when it
        // builds its texts.
        putConfig(AppConfigKey.PRIVILEGE_UNLOCK_CONFIG to """{"unblockWechatValue":500}""")
        WechatReachDialog.show(main, 200, "alice_wx")
        assertTrue(idleUntil { shown<WechatReachDialog>(main) != null })
        val locked = shown<WechatReachDialog>(main)!!
        assertEquals("还差300亲密度解锁对方微信", text(locked, R.id.tv_title))
        assertEquals("微信号：**********", text(locked, R.id.tv_content))
        // On the locked dialog confirm only closes it; the next line checks that it goes away.
        locked.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(idleUntil { shown<WechatReachDialog>(main) == null })

        // Intimacy equal to the unlock value counts as unlocked, not only a value above it.
        WechatReachDialog.show(main, 500, "alice_wx")
        assertTrue(idleUntil { shown<WechatReachDialog>(main) != null })
        val unlocked = shown<WechatReachDialog>(main)!!
        assertEquals("亲密度已达500，微信已解锁", text(unlocked, R.id.tv_title))
        assertEquals("微信号：alice_wx", text(unlocked, R.id.tv_content))
        unlocked.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("alice_wx", main.getSystemService(ClipboardManager::class.java).text.toString())
    }

    @Test
    fun wechatUnblockDialogShowsThePeersUnlockIntimacyUnderItsTitle() {
        // The last argument, 1000, is the card's unlock intimacy that the subtitle reads back.
        Backend.setBusinessCard(alice, "单身", "alice_wx", "加我请备注", 1000)
        val main = openMain()
        WechatUnblockDialog.show(main, alice, true)
        // The subtitle is filled after show, so the poll waits for its final text rather than just
        // for the view.
        assertTrue(idleUntil { shown<WechatUnblockDialog>(main)?.let { text(it, R.id.tv_sub_title) } == "亲密度达到1000即可解锁对方微信" })
        assertEquals("恭喜你们已解锁微信", text(shown<WechatUnblockDialog>(main)!!, R.id.tv_title))
    }

    @Test
    fun businessCardShowsTheWechatIdOnlyOnceTheIntimacyReachesTheCard() {
        Backend.setBusinessCard(alice, "单身", "alice_wx", "加我请备注", 1000)
        val main = openMain()
        var card: GirgirUser.GetTargetBusinessCardResp? = null
        // The card arrives through a callback, so the next line waits until it is set before its
        // fields are used.
        Axis.getService(IUserService::class.java)!!.fetchProfileCardInfo(alice) { card = it }
        assertTrue(idleUntil { card != null })
        // Intimacy 300 against the card's 1000 yields 1000 - 300 = 700 in the tips line, with the
        // ID masked.
        UserProfileCardDialog.show(main, card!!.emotion, card!!.wechat, 300, "Alice", card!!.explanation, card!!.totalIntimacy)
        assertTrue(idleUntil { shown<UserProfileCardDialog>(main) != null })
        val dialog = shown<UserProfileCardDialog>(main)!!
        assertEquals("微信号：**********", text(dialog, R.id.tv_wechat))
        assertEquals("还差700亲密度解锁微信", text(dialog, R.id.tv_tips))
        // Closing the first dialog before the second show keeps shown from returning the old
        // instance.
        dialog.dismissAllowingStateLoss()
        assertTrue(idleUntil { shown<UserProfileCardDialog>(main) == null })

        UserProfileCardDialog.show(main, card!!.emotion, card!!.wechat, 1000, "Alice", card!!.explanation, card!!.totalIntimacy)
        assertTrue(idleUntil { shown<UserProfileCardDialog>(main) != null })
        assertEquals("微信号：alice_wx", text(shown<UserProfileCardDialog>(main)!!, R.id.tv_wechat))
    }

    @Test
    fun seniorVipGateHoldsForANormalVipWhoseTipsLeadToTheUnpaidVipPage() {
        val main = openMain()
        // Waits for the current user info to load, so the level checks below read the seeded
        // NORMAL level.
        assertTrue(idleUntil { Axis.getService(IUserService::class.java)!!.getCurrentUserInfo()?.uid == me })
        // VipHelper and VipUtil both refuse SENIOR for a NORMAL user, while isVip still accepts
        // the NORMAL level itself.
        assertFalse(VipHelper.checkVipLevel(UserVipLevel.SENIOR))
        assertFalse(VipUtil.checkVipLevel(UserVipLevel.SENIOR))
        assertTrue(VipHelper.isVip(UserVipLevel.NORMAL))

        SeniorVipTipsDialog().show(main)
        assertTrue(idleUntil { shown<SeniorVipTipsDialog>(main) != null })
        shown<SeniorVipTipsDialog>(main)!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        // The confirm button only requests an activity start here; no purchase happens, so the
        // level is unchanged afterwards.
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity() != null })
        // nothing was bought: the level stays
        assertFalse(VipHelper.checkVipLevel(UserVipLevel.SENIOR))
    }

    @Test
    fun maleQuickReplySendsTheGiftToEveryUserItShowsAndCountsTheTap() {
        RevenueService.addGift(GiftInfo(7, "Rose", 10, type = 2))
        // A balance of 25 that the two sends below bring down to 5, which is 10 per recipient.
        RevenueService.setBalance(me, 76, 25)
        val main = openMain()
        val users = listOf(User(alice, nickname = "Alice"), User(carol, nickname = "Carol"))
        MaleQuickReplyDialog().setQuickReplyData(users, 7, "http://gift/7").show(main)
        assertTrue(idleUntil { shown<MaleQuickReplyDialog>(main) != null })
        val dialog = shown<MaleQuickReplyDialog>(main)!!
        val grid = dialog.requireView().findViewById<RecyclerView>(R.id.rv_user)
        // The grid is measured and laid out by hand so its children exist; two children match the
        // two users passed in.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 1920)
        assertEquals(2, grid.childCount)
        assertEquals("Alice", grid.getChildAt(0).findViewById<TextView>(R.id.tv_nickname).text.toString())

        // One tap sends to every listed user: a message to each peer and a charge for each.
        dialog.requireView().findViewById<View>(R.id.tv_operate).performClick()
        assertTrue(idleUntil { IMServer.sent(me, alice).size == 1 && IMServer.sent(me, carol).size == 1 })
        assertEquals(5L, RevenueService.usable(me, 76))
        // The counter moves by one per tap, not per recipient, even though two gifts went out.
        assertEquals(1, ChatExtrasServer.quickReplyGiftCounts[me])
        assertTrue(idleUntil { shown<MaleQuickReplyDialog>(main) == null })
    }

    @Test
    fun failedSendRecommendsOtherUsersOfTheOtherGender() {
        // Dave has gender 1 like the current user, so he must be left out, leaving only Alice and
        // Carol in the dialog.
        Backend.addUser(user(5003L, "Dave", 1))
        val main = openMain()
        MsgFailRecommendUserDialog().show(main)
        // The list loads after show, so the poll waits for the adapter to reach two items.
        assertTrue(idleUntil { shown<MsgFailRecommendUserDialog>(main)?.adapter?.itemCount == 2 })
        val names = shown<MsgFailRecommendUserDialog>(main)!!.adapter!!.data.map { it.nickName }.toSet()
        assertEquals(setOf("Alice", "Carol"), names)
    }

    @Test
    fun guardInvitationIsSentAndTheNewStateGoesBackToTheChat() {
        val main = openMain()
        var updated: Guard.GuardInfo? = null
        // Starts from an empty GuardInfo; after confirm the callback receives selfStatus 1 with
        // targetStatus still 0.
        InviteGuardDialog().apply {
            targetUid = alice
            guard = Guard.GuardInfo()
            onUpdate = { updated = it }
        }.show(main)
        assertTrue(idleUntil { shown<InviteGuardDialog>(main) != null })
        shown<InviteGuardDialog>(main)!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(idleUntil { updated != null })
        assertEquals(1L, updated!!.selfStatus)
        assertEquals(0L, updated!!.targetStatus)
        assertTrue(idleUntil { shown<InviteGuardDialog>(main) == null })
    }

    @Test
    fun withdrawingAMessageIsForSeniorVipsAndWithdrawsItAtThePeerToo() {
        val main = openMain()
        val msg = Msg(alice).apply { textInfo = TextInfo("hi") }
        IMDataRepository.sendMsg(msg)
        assertTrue(idleUntil { msg.status == MsgStatus.SUCCESS })
        // ChatLongClickListener needs a Fragment, so a bare host is attached with commitNow before
        // the action is built.
        val host = Fragment()
        main.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val withdraw = SeniorVipAction(ChatLongClickListener(host), MsgType.TEXT, MsgWithUser(msg, null), View(main))

        withdraw.invoke()
        assertTrue(idleUntil { shown<SeniorVipTipsDialog>(main) != null })
        // The gated call leaves the message as sent, and the IM server still holds only the
        // original text.
        assertEquals(MsgStatus.SUCCESS, msg.status)
        assertEquals(1, IMServer.sent(me, alice).size)

        // The user record is replaced with a SENIOR one and then refreshed, so the cached current
        // user picks up the new level.
        Backend.addUser(user(me, "Me", 1, vip = UserVipLevel.SENIOR.level))
        Axis.getService(IUserService::class.java)!!.updateUserInfo(me, null)
        assertTrue(idleUntil { VipHelper.checkVipLevel(UserVipLevel.SENIOR) })
        withdraw.invoke()
        // Checked without polling: the local status becomes WITHDRAW as soon as the call returns,
        // while the message to the peer goes out asynchronously.
        assertEquals(MsgStatus.WITHDRAW, msg.status)
        assertTrue(idleUntil { IMServer.sent(me, alice).size == 2 })
    }

    @Test
    fun aPeerCannotWithdrawAMessageOfAnotherChat() {
        openMain()
        val msg = Msg(alice).apply { textInfo = TextInfo("hi") }
        IMDataRepository.sendMsg(msg)
        assertTrue(idleUntil { msg.status == MsgStatus.SUCCESS })
        // Builds a status change that points at the uuid of the message in Alice's chat.
        val change = Msg(me).apply { statusChange = SpfImcustom.StatusChangeMsg().apply { changeType = 2; changeMsgUuid = msg.uuid } }
        // Delivered from Carol, who is not part of that chat, so the message sent to Alice must
        // keep its status.
        IMServer.deliver(carol, me, HMR.Content.Custom(MsgType.TEXT.name, Gson().toJson(change).toByteArray()))
        // A fixed idle instead of a poll, because the test asserts that nothing changes.
        idleUntil(10)
        assertEquals(MsgStatus.SUCCESS, msg.status)
    }
}
