package com.dorvarex.girgir.revenue

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.panel.GiftPanelDialog
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.dorvarex.girgir.revenui.RevenueImplShowGift31
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import tv.athena.core.axis.Axis
import tv.athena.revenue.RevenueService

/** The gift panel: it lists the gift SDK's gifts; a send the diamonds cannot pay asks to charge, a paid one is sent. */
@RunWith(RobolectricTestRunner::class)
class GiftPanelTest {

    private val phone = "13800000000"
    private val me get() = AuthCore.uidOf(phone)
    private val alice = 5001L

    @Before
    fun logIn() {
        Backend.reset()
        Backend.addUser(GirgirUser.UserInfo().apply { uid = me; nickName = "Me"; gender = 1 })
        Backend.addUser(GirgirUser.UserInfo().apply { uid = alice; nickName = "Alice"; gender = 0 })
        logInWithSmsCode(phone)
        RevenueService.addGift(GiftInfo(7, "Rose", 10, type = 2))
    }

    @Test
    fun aGiftTheDiamondsCannotPayAsksToChargeAndAPaidOneIsSent() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup().get()
        Axis.getService(IGiftUIService::class.java)!!.showGiftPanel(main, alice) { gift -> RevenueImplShowGift31(gift) }
        val panel = { main.supportFragmentManager.fragments.filterIsInstance<GiftPanelDialog>().firstOrNull() }
        assertTrue(idleUntil { panel()?.view != null })
        assertEquals(1, panel()!!.requireView().findViewById<ViewGroup>(R.id.ll_gifts).childCount)
        val send = panel()!!.requireView().findViewById<View>(R.id.tv_send_gift)
        send.performClick()
        assertTrue(idleUntil { main.supportFragmentManager.fragments.any { it is WalletDialog } })
        assertTrue(ShadowLog.getLogs().any { it.msg == "gift send result=0 type=2" })

        RevenueService.setBalance(me, 76, 25)
        send.performClick()
        assertTrue(idleUntil { ShadowLog.getLogs().any { it.msg == "gift send result=1 type=2" } })
        assertEquals(15L, RevenueService.usable(me, 76))
    }
}
