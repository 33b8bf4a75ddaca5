/*
 * Drives a ChatActivity opened from the message tab into Alice's chat. It checks the more menu,
 * clicks on message rows, the paid intimate chat, and pushed server notices. logIn sets the
 * diamond balance to 0 and turns on FLIPPED_CHAT_OPEN, so each paid path first reaches the charge
 * flow; tests then top up and retry. The helpers work by visible text: menu reopens the more sheet
 * on every call and finds an item by its label, and shown also searches child fragments. vm reads
 * the ChatBusinessViewModel whose live data most assertions poll through idleUntil.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.findText
import com.dorvarex.girgir.laidOut
import com.dorvarex.girgir.logInWithUsers
import com.dorvarex.girgir.openChatFromMessageTab
import com.dorvarex.girgir.rowWithText
import com.dorvarex.girgir.testUser
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.putConfig
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.im.ui.dialog.IntimateChatDialog
import com.dorvarex.girgir.im.ui.dialog.SeniorVipTipsDialog
import com.dorvarex.girgir.im.ui.mediapreview.PreviewActivity
import com.dorvarex.girgir.im.ui.widget.IntimateChatView
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.profile.dialog.NicknameRemarkDialog
import com.dorvarex.girgir.profile.edit.ProfileEditActivity
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.vip.VipHelper
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.relation.nano.Guard
import com.google.gson.Gson
import com.hummer.im.HMR
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.LinkMicServer
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import tv.athena.core.axis.Axis
import tv.athena.revenue.RevenueService

/** The chat's more menu, row clicks, intimate chat and pushed updates, from a logged-in start into Alice's chat. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {

    private val phone = "13700000009"
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5201L
    /**
     * Diamonds pay for the video and the intimate chat below.
     */
    private val diamond = RevenueService.DIAMOND

    @Before
    fun logIn() {
        logInWithUsers(phone, testUser(me, "Me", 1), testUser(alice, "Alice", 0))
        // Starting every test at 0 makes the first attempt at any paid feature hit the charge
        // flow.
        RevenueService.setBalance(me, diamond, 0)
        putConfig(AppConfigKey.FLIPPED_CHAT_OPEN to "1")
    }

    /**
     * Only the chat activity from the returned pair is kept.
     */
    private fun openChat(): ChatActivity = openChatFromMessageTab(me, alice).second

    /** The message row of the chat showing [text]. */
    private fun row(chat: ChatActivity, text: String): View? = rowWithText(chat.findViewById(R.id.rv_chat), text)

    /**
     * Asking ViewModelProvider on the same owner returns the instance already stored for that
     * class, so the test sees the state the screen uses.
     */
    private fun vm(chat: ChatActivity) = ViewModelProvider(chat).get(ChatBusinessViewModel::class.java)

    /**
     * Also searches each fragment's child fragments, one level deep, and skips instances without a
     * view.
     */
    private inline fun <reified T : Fragment> shown(chat: ChatActivity): T? = chat.supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<T>().firstOrNull { it.view != null }

    /** The more menu's item [item], null when the sheet lacks it; [click] taps it, else the sheet closes. */
    private fun menu(chat: ChatActivity, item: Int, click: Boolean = true): View? {
        chat.findViewById<View>(R.id.iv_chat_menu).performClick()
        idleUntil(3)
        // Takes the latest dialog as the sheet opened by the click above.
        val sheet = ShadowDialog.getLatestDialog()
        // findText returns null when the sheet has no item with that label, which is how tests
        // check which label is offered.
        val view = findText(sheet.window!!.decorView, chat.getString(item))
        // With click set, a missing item throws at the non-null assertion; otherwise the sheet is
        // closed so the next call opens a fresh one.
        if (click) view!!.performClick() else sheet.dismiss()
        idleUntil(3)
        return view
    }

    private fun confirm(chat: ChatActivity) {
        // Waits for the confirmation dialog, taps its confirm button and waits until it closes, so
        // the caller sees the confirmed state.
        assertTrue(idleUntil { shown<CommonDialog>(chat) != null })
        shown<CommonDialog>(chat)!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(idleUntil { shown<CommonDialog>(chat) == null })
    }

    @Test
    fun pinIsBehindTheSeniorVipGateAndInvisibleTurnsOnAndOff() {
        val chat = openChat()
        // Both privileges are switched on in the config; without this the pin and invisible items
        // are not expected to work.
        putConfig(AppConfigKey.VIP_PRIVILEGE_SWITCH to """{"msgTopSwitch":true,"invisibleSwitch":true}""")
        menu(chat, R.string.p2p_chat_top)
        assertTrue(idleUntil { shown<SeniorVipTipsDialog>(chat) != null })
        // The label is still the pin item rather than remove_top, so the gated click left the chat
        // unpinned.
        assertTrue(menu(chat, R.string.p2p_chat_top, click = false) != null)

        Backend.addUser(testUser(me, "Me", 1, vip = UserVipLevel.SENIOR.level))
        Axis.getService(IUserService::class.java)!!.updateUserInfo(me, null)
        assertTrue(idleUntil { VipHelper.checkVipLevel(UserVipLevel.SENIOR) })
        menu(chat, R.string.p2p_chat_top)
        // Once SENIOR, the pin goes through and the session's isTop becomes 1; the menu then
        // offers remove_top.
        assertTrue(idleUntil { vm(chat).sessionLiveData().value?.session?.isTop == 1 })
        assertTrue(menu(chat, R.string.remove_top, click = false) != null)

        menu(chat, R.string.p2p_chat_invisible)
        confirm(chat)
        assertTrue(InvisibleManager.isInvisible(alice))
        // Going invisible shows the hidden-status icon in the chat header.
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.iv_user_hide_online_status).visibility)
        menu(chat, R.string.remove_invisible)
        confirm(chat)
        assertFalse(InvisibleManager.isInvisible(alice))
    }

    @Test
    fun remarkNameAndBlockFromTheMoreMenu() {
        val chat = openChat()
        menu(chat, R.string.remark_on_chat_box)
        // The remark dialog opens prefilled with the peer's current nickname.
        assertTrue(idleUntil {
            shown<NicknameRemarkDialog>(chat)?.let { it.view?.findViewById<EditText>(R.id.et_nickname_remark)?.text?.toString() } == "Alice"
        })

        menu(chat, R.string.p2p_chat_add_blacklist)
        // The block must land both in the server's block list and in the view model before sending
        // is tried.
        assertTrue(idleUntil { LinkMicServer.blocks[me]?.contains(alice) == true && vm(chat).isBlocked() })
        // a block stops messages both ways: my text fails, hers does not come
        chat.findViewById<EditText>(R.id.et_chat).setText("still there?")
        chat.findViewById<View>(R.id.tv_send).performClick()
        // While blocked, my text stays in the list with its resend control visible.
        assertTrue(idleUntil { row(chat, "still there?")?.findViewById<View>(R.id.ll_resend_msg)?.visibility == View.VISIBLE })
        IMServer.deliverText(alice, me, "blocked text")
        // Nothing from me is recorded at the server, while Alice's text is recorded there but
        // never shown in the chat.
        assertTrue(IMServer.sent(me, alice).isEmpty() && IMServer.sent(alice, me).size == 1)
        menu(chat, R.string.p2p_chat_remove_blacklist)
        assertTrue(idleUntil { LinkMicServer.blocks[me]?.contains(alice) != true && !vm(chat).isBlocked() })
        // After unblocking the label returns to add_blacklist, and a new text from Alice appears
        // while the blocked one stays absent.
        assertTrue(menu(chat, R.string.p2p_chat_add_blacklist, click = false) != null)
        IMServer.deliverText(alice, me, "unblocked text")
        assertTrue(idleUntil { row(chat, "unblocked text") != null })
        assertEquals(null, row(chat, "blocked text"))
    }

    @Test
    fun aPaidVideoPlaysOnceChargedAndAnAvatarOpensTheProfile() {
        val chat = openChat()
        // The paid flag makes the first tap on the thumbnail charge before playing.
        val video = Msg(me).apply { videoInfo = VideoInfo("v.mp4", "c.jpg", "http://v/1"); needShowVideoPaidFlag = true }
        IMServer.deliver(alice, me, HMR.Content.Custom("VIDEO", Gson().toJson(video).toByteArray()))
        // Relays out the list on each call so the thumbnail view is found after new rows arrive.
        fun thumb() = laidOut(chat.findViewById<View>(R.id.rv_chat)).let { it as RecyclerView }
            .let { l -> (0 until l.childCount).firstNotNullOfOrNull { l.getChildAt(it).findViewById<View>(R.id.iv_thumbnail) } }
        assertTrue(idleUntil { thumb() != null })

        thumb()!!.performClick()   // no diamonds: 30003, the charge dialog
        assertTrue(idleUntil { shown<WalletDialog>(chat) != null })
        // The charge dialog replaces playback: no preview activity is started.
        assertEquals(null, shadowOf(chat).peekNextStartedActivity())

        // A balance of 15 that becomes 5 after the first play, so one play costs 10.
        RevenueService.setBalance(me, diamond, 15)
        thumb()!!.performClick()
        assertTrue(idleUntil { shadowOf(chat).peekNextStartedActivity()?.component?.className == PreviewActivity::class.java.name })
        assertEquals(5L, RevenueService.usable(me, diamond))
        // Consumes the started intent so the next peek only sees starts from the next tap.
        shadowOf(chat).nextStartedActivity
        idleUntil(5)
        thumb()!!.performClick()   // paid: plays without a second charge
        assertTrue(idleUntil { shadowOf(chat).peekNextStartedActivity()?.component?.className == PreviewActivity::class.java.name })
        assertEquals(5L, RevenueService.usable(me, diamond))
        shadowOf(chat).nextStartedActivity

        // Tapping the sender avatar of a row from Alice starts ProfileEditActivity with Alice's
        // uid as the extra.
        row(chat, "hello")!!.findViewById<View>(R.id.portraitImageView).performClick()
        val profile = shadowOf(chat).nextStartedActivity
        assertEquals(ProfileEditActivity::class.java.name, profile.component!!.className)
        assertEquals(alice, profile.getLongExtra(ProfileEditActivity.KEY_UID, 0))
    }

    @Test
    fun intimacyBubbleOpensTheIntimateChatPaidWithDiamonds() {
        // Two products are configured; this first open must use the firstOpen one, flip1, as the
        // log check below shows.
        putConfig(AppConfigKey.IM_PAY_CHARGE_PRODUCT_INFO to """{"firstOpen":{"productId":"flip1"},"nofirstOpen":{"productId":"flip2"}}""")
        val chat = openChat()
        // Walks the view tree depth-first and returns the first IntimateChatView it finds.
        fun page(v: View): View? = v as? IntimateChatView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { page(g.getChildAt(it)) } }
        fun openButton(): View? = shown<IntimateChatDialog>(chat)?.let { page(laidOut(it.requireView())) }?.let { findText(it, chat.getString(R.string.im_intimate_open)) }
        chat.findViewById<View>(R.id.ll_intimate_value).performClick()
        assertTrue(idleUntil { openButton() != null })
        openButton()!!.performClick()   // no diamonds: the charge sheet of the config's product, which billing leaves unpaid
        // Without diamonds the intimate dialog closes and a bottom charge sheet takes its place.
        assertTrue(idleUntil { (ShadowDialog.getLatestDialog() as? CommonBottomDialog)?.isShowing == true })
        assertTrue(shown<IntimateChatDialog>(chat) == null)
        findText(ShadowDialog.getLatestDialog().window!!.decorView, chat.getString(R.string.revenue_pay_type_alipay))!!.performClick()
        // The pay request is only checked through its log line; the chat must stay non-intimate
        // afterwards.
        assertTrue(ShadowLog.getLogs().any { it.msg == "payWithProductInfo uid=$me payType=ALI_PAY product=flip1" })
        assertFalse(vm(chat).isIntimate())
        ShadowDialog.getLatestDialog().dismiss()

        // A balance of 100 that the open spends in full, leaving 0.
        RevenueService.setBalance(me, diamond, 100)
        chat.findViewById<View>(R.id.ll_intimate_value).performClick()
        assertTrue(idleUntil { openButton() != null })
        openButton()!!.performClick()
        assertTrue(idleUntil { vm(chat).isIntimate() })
        assertEquals(0L, RevenueService.usable(me, diamond))
        // The intimate animation view becomes visible once the chat is intimate.
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.svga_intimate).visibility)
    }

    @Test
    fun pushedFlippedChatIntimacyAndGuardUpdatesReachTheOpenChat() {
        val chat = openChat()
        val vm = vm(chat)
        fun intimacy(target: Long, value: Long) = Backend.unicast(me, "girgirNotice", "updateUserIntimacyUnicast",
            GirgirNotice.UpdateUserIntimacyUnicast().apply { userIntimacy = GirgirNotice.UserIntimacy().apply { targetUid = target; intimacy = value } })
        // A notice for another uid must be ignored; only the one for Alice, 520, reaches the view
        // model and the header.
        intimacy(alice + 1, 7)
        intimacy(alice, 520)
        assertTrue(idleUntil { vm.intimacyLiveData().value?.intimacy == 520L })
        assertEquals("520", chat.findViewById<TextView>(R.id.tv_intimate_value).text.toString())

        // Waits for an existing guard value first, so the pushed status below is checked against a
        // loaded guard.
        assertTrue(idleUntil { vm.guardLiveData().value != null })
        Backend.unicast(me, "findYouRelation", "guardStatusUpdateUnicast",
            Guard.GuardStatusUpdate().apply { uid = alice; targetUid = me; status = 2 })
        // Alice's update aimed at me sets targetStatus to 2 while selfStatus stays 0.
        assertTrue(idleUntil { vm.guardLiveData().value?.targetStatus == 2L })
        assertEquals(0L, vm.guardLiveData().value!!.selfStatus)

        Backend.unicast(me, "findYouPrivilege", "openFlippedChatNotice", FindYouPrivilege.OpenFlippedChatNotice().apply {
            // Opened for a different uid, with an end time one hour ahead; a fixed idle follows
            // because the test asserts that nothing changes.
            flippedChat = FindYouPrivilege.FlippedChat().apply { targetUid = alice + 1; openType = 1; endTime = System.currentTimeMillis() + 3_600_000 }
        })
        idleUntil(5)
        assertFalse(vm.isIntimate())
        Backend.unicast(me, "findYouPrivilege", "openFlippedChatNotice", FindYouPrivilege.OpenFlippedChatNotice().apply {
            // The same notice for Alice turns the chat intimate and shows the animation.
            flippedChat = FindYouPrivilege.FlippedChat().apply { targetUid = alice; openType = 1; endTime = System.currentTimeMillis() + 3_600_000 }
        })
        assertTrue(idleUntil { vm.isIntimate() })
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.svga_intimate).visibility)
    }
}
