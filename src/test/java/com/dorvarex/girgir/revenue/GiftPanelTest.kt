/*
 * Tests the gift UI on a real MainActivity: IGiftUIService opens a GiftPanelDialog fragment that
 * lists the gifts RevenueService holds. A send goes through RevenueService, and its outcome is
 * read from logged lines, toasts and balances. logIn seeds three users, gives the current one a
 * VIP entrance effect, logs in by SMS code and adds one gift, Rose (id 7, price 10, type 2).
 * Balances are set per test with setBalance in currency 76. A send only succeeds once the balance
 * covers the price.
 */
package com.dorvarex.girgir.revenue

import com.dorvarex.girgir.buildTracked
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import com.dorvarex.girgir.revenue.gift.impl.GiftUIService
import com.dorvarex.girgir.revenue.gift.panel.GiftPanelDialog
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.revenui.RevenueImpl
import com.dorvarex.girgir.revenui.RevenueImpl.GiftSendReporter
import com.dorvarex.girgir.video.videochat.VideoChatViewModel
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.IGiftRequestCallback
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.mobile.framework.revenuesdk.gift.callbackresult.SendGiftResult
import com.yy.mobile.framework.revenuesdk.gift.requestparam.SendGiftParam
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import tv.athena.revenue.RevenueService

/** The gift panel: it lists the gift SDK's gifts; a send the diamonds cannot pay asks to charge, a paid one is sent. */
@RunWith(RobolectricTestRunner::class)
class GiftPanelTest {

    private val phone = "13800000000"
    /**
     * The uid comes from AuthCore for the same phone that logIn passes to logInWithSmsCode.
     */
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5001L
    private val bob = 5002L
    private fun user(id: Long, name: String) = GirgirUser.UserInfo().apply { uid = id; nickName = name }

    @Before
    fun logIn() {
        Backend.reset()
        Backend.addUser(GirgirUser.UserInfo().apply {
            uid = me; nickName = "Me"; gender = 1
            // Me has a VIP entrance effect. The entrance-queue test expects this effect to play
            // before Alice's.
            vipLevelInfo = GirgirVip.VipLevelInfo().apply { vipLevel = 1; entranceEffectsUrl = "https://svga/me.svga"; entranceText = "进场了" }
        })
        Backend.addUser(GirgirUser.UserInfo().apply { uid = alice; nickName = "Alice"; gender = 0 })
        Backend.addUser(GirgirUser.UserInfo().apply { uid = bob; nickName = "Bob"; gender = 1 })
        logInWithSmsCode(phone)
        // Rose is the only gift to start with. The logged type=2 results and the 7x1 sends both
        // refer to it.
        RevenueService.addGift(GiftInfo(7, "Rose", 10, type = 2))
    }

    @Test
    fun aGiftTheDiamondsCannotPayAsksToChargeAndAPaidOneIsSent() {
        val main = buildTracked(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        Axis.getService(IGiftUIService::class.java)!!.showGiftPanel(main, listOf(user(alice, "Alice"))) { gift -> GiftSendReporter(gift) }
        // A lambda rather than a value, because the dialog fragment only appears after looper
        // work, so each call has to query the fragment manager again.
        val panel = { main.supportFragmentManager.fragments.filterIsInstance<GiftPanelDialog>().firstOrNull() }
        assertTrue(idleUntil { panel()?.view != null })
        // Exactly one gift view, since Rose is the only gift.
        assertEquals(1, panel()!!.requireView().findViewById<ViewGroup>(R.id.ll_gifts).childCount)
        val send = panel()!!.requireView().findViewById<View>(R.id.tv_send_gift)
        send.performClick()
        assertTrue(idleUntil { main.supportFragmentManager.fragments.any { it is WalletDialog } })
        // With no balance set, the send logs result=0 and a WalletDialog opens to ask for a
        // charge.
        assertTrue(ShadowLog.getLogs().any { it.msg == "gift send result=0 type=2" })

        RevenueService.setBalance(me, 76, 25)
        send.performClick()
        assertTrue(idleUntil { ShadowLog.getLogs().any { it.msg == "gift send result=1 type=2" } })
        // One Rose costs 10, so a balance of 25 leaves 15 usable.
        assertEquals(15L, RevenueService.usable(me, 76))
    }

    /**
     * Shows the panel for the given targets, waits until its view exists, and returns the dialog.
     */
    private fun openPanel(main: MainActivity, targets: List<GirgirUser.UserInfo>): GiftPanelDialog {
        Axis.getService(IGiftUIService::class.java)!!.showGiftPanel(main, targets) { gift -> GiftSendReporter(gift) }
        val panel = { main.supportFragmentManager.fragments.filterIsInstance<GiftPanelDialog>().firstOrNull() }
        assertTrue(idleUntil { panel()?.view != null })
        return panel()!!
    }

    @Test
    fun choosingAnotherRecipientSendsTheGiftToThem() {
        RevenueService.setBalance(me, 76, 25)
        val main = buildTracked(MainActivity::class.java).setup().get()
        val view = openPanel(main, listOf(user(alice, "Alice"), user(bob, "Bob"))).requireView()
        val row = view.findViewById<RecyclerView>(R.id.rv_gift_recipients)
        // The recipient RecyclerView is measured and laid out by hand so that its view holders
        // exist for findViewHolderForAdapterPosition.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        row.layout(0, 0, 1000, 200)
        // Before any choice, the label names the first target.
        assertEquals("送给 Alice", view.findViewById<TextView>(R.id.tv_gift_to).text.toString())
        idleUntil(5)
        // Tapping the holder at position 1 switches the recipient to Bob, the second target.
        row.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("送给 Bob", view.findViewById<TextView>(R.id.tv_gift_to).text.toString())
        view.findViewById<View>(R.id.tv_send_gift).performClick()
        assertTrue(idleUntil { ShadowLog.getLogs().any { it.msg == "sendGift 7x1 to $bob done" } })
        // Nothing must have been sent to Alice, who was the default recipient.
        assertFalse(ShadowLog.getLogs().any { it.msg.startsWith("sendGift 7x1 to $alice") })
    }

    @Test
    fun theDescriptionFloatShowsOnlyForAnAdvancedGift() {
        // Ring (type 26) carries a description, and Rose does not. Ring becomes the second child
        // of the gift list, which is why index 1 is tapped below.
        RevenueService.addGift(GiftInfo(8, "Ring", 520, type = 26, description = "把心意告诉TA", desc = JSONObject()))
        val main = buildTracked(MainActivity::class.java).setup().get()
        val view = openPanel(main, listOf(user(alice, "Alice"))).requireView()
        // With a single target, the recipient row is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.rv_gift_recipients).visibility)
        val float = view.findViewById<View>(R.id.gift_desc_float)
        val gifts = view.findViewById<ViewGroup>(R.id.ll_gifts)
        // The float starts INVISIBLE, not GONE, before any gift is chosen.
        assertEquals(View.INVISIBLE, float.visibility)
        gifts.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, float.visibility)
        assertEquals("告白礼物", view.findViewById<TextView>(R.id.gift_desc_gift_type).text.toString())
        assertEquals("把心意告诉TA", view.findViewById<TextView>(R.id.gift_desc_text).text.toString())
        gifts.getChildAt(0).performClick()
        assertEquals(View.INVISIBLE, float.visibility)
    }

    @Test
    fun theVipEntranceQueuePlaysTheNextAfterTheCurrentFinishes() {
        val main = buildTracked(MainActivity::class.java).setup().get()
        // Waits until the current user's VIP info has loaded, because the expected play order
        // starts with me's own entrance effect.
        assertTrue(idleUntil { Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.vipLevelInfo != null })
        val container = FrameLayout(main).apply { id = View.generateViewId() }
        main.findViewById<ViewGroup>(android.R.id.content).addView(container)
        val service = Axis.getService(IGiftUIService::class.java)!!
        // Installs an SVGAImageView as the container's first child, which is what the cast below
        // relies on.
        service.installSVGAView(main, IGiftUIService.SVGAData().apply { from = IGiftUIService.SVGAData.From.IM }, container.id)
        val player = container.getChildAt(0) as SVGAImageView
        // Gives the source of the drawable's video item, or null while nothing is loaded.
        val playing = { (player.drawable as? SVGADrawable)?.videoItem?.source }
        (service as GiftUIService).svgaManager.addQueue(SVGABean(SVGAType.VIP_ENTRANCE, VipEntranceInfo("https://svga/alice.svga", "#FFFFFF", "Alice", "进场了", "")))
        // Straight after addQueue, no source is reported yet.
        assertEquals(null, playing())
        assertTrue(idleUntil(50) { playing() == "https://svga/alice.svga" })
        // Keeps only the play and finish lines of SVGAVipView and cuts each one at " (" so extra
        // detail is ignored. The first three must be me's play, its finish, and then Alice's play.
        val steps = ShadowLog.getLogs().filter { it.tag == "SVGAVipView" && (it.msg.startsWith("play svga") || it.msg == "onFinished") }.map { it.msg.substringBefore(" (") }
        assertEquals(listOf("play svga https://svga/me.svga", "onFinished", "play svga https://svga/alice.svga"), steps.take(3))
    }

    @Test
    fun theCallRoomShowsAGiftReceivedAndAGiftSentToItsTarget() {
        val main = buildTracked(MainActivity::class.java).setup().get()
        // The revenue handler of a 1v1 chat room, created by hand here and destroyed at the end of
        // the test.
        val room = RevenueImpl(main, VideoChatViewModel(), LiveSourceType.CHAT1v1).apply { onCreate() }
        RevenueService.setBalance(alice, 76, 100)
        // Alice sends two Rose to me from a balance of 100, and the room must toast that it
        // received them.
        RevenueService().sendGift(SendGiftParam(alice, me, 7, 2), object : IGiftRequestCallback<SendGiftResult> {
            override fun onSuccess(result: SendGiftResult?) {}
            override fun onFail(failCode: Int, failReason: String?) {}
        })
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "收到礼物 Rose x2" })

        // A balance of 10 covers exactly one Rose at price 10.
        RevenueService.setBalance(me, 76, 10)
        room.showGift(user(alice, "Alice"))
        val panel = { main.supportFragmentManager.fragments.filterIsInstance<GiftPanelDialog>().firstOrNull() }
        assertTrue(idleUntil { panel()?.view != null })
        panel()!!.requireView().findViewById<View>(R.id.tv_send_gift).performClick()
        // The send goes through the room's panel to Alice, and the room toasts it.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "已送出 Rose x1" })
        room.onDestroy()
    }
}
