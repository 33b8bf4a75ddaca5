/*
 * Covers the charge flows reachable in the app: the Me tab's charge entry, the wallet pages, the
 * charge dialog, the pay-type sheet, member subscriptions, the hanging-order retry, frozen-account
 * detection, a first-charge unicast and a call to a priced user. logIn seeds me, logs in by SMS
 * and adds the product d60. Payments go through RevenueService, which logs payWithProductInfo with
 * the uid, pay type and product, and then fails with PAY_UNAVAILABLE. For that reason each pay
 * test checks the log line, the fail code or the unavailable-service toast. The diamond views read
 * currency 76 and the income page reads currency 77.
 */
package com.dorvarex.girgir.revenue

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.VideoChatFrom
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.widget.dialog.CommonBottomDialog
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.widget.MemberSubscribeDialog
import com.girgir.proto.nano.FindYouMission
import tv.athena.revenue.api.pay.IMiddlePayService
import org.robolectric.shadows.ShadowDialog
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.duowan.voice.videochat.api.IVideoChatService
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.endCall
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.personal.PersonalFragment
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.pay.wallet.AcountFrozenDetection
import com.dorvarex.girgir.revenue.pay.wallet.DiamondFragment
import com.dorvarex.girgir.revenue.pay.wallet.IncomeFragment
import com.dorvarex.girgir.revenue.pay.wallet.WalletActivity
import com.dorvarex.girgir.revenue.pay.wallet.dialogs.WalletDialog
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.LinkMicServer
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.revenue.RevenueService

/** The wallet and the charge dialog: zero balances from billing, a pay attempt ends unpaid, the purchase gates. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {

    private val phone = "13700000000"
    private val me get() = AuthCore.uidOf(phone)
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        Backend.reset()
        Backend.addUser(GirgirUser.UserInfo().apply { uid = me; nickName = "Me"; gender = 1 })
        logInWithSmsCode(phone)
        // d60 is the only product, so a listed() count of 1 and the logged product=d60 both refer
        // to it.
        RevenueService.addProduct(ProductInfo(cid = 1, productId = "d60", productName = "60 diamonds", srcAmount = 6.0, destAmount = 60))
    }

    private fun openMain(): MainActivity =
        buildTracked(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

    /**
     * Idles before the click so pending setup has landed, and after it so the click's work runs
     * before the caller asserts.
     */
    private fun click(view: View) {
        idleUntil(6)
        view.performClick()
        idleUntil(3)
    }

    /**
     * PAGE_INDEX chooses the tab: 0 opens the diamond page and 1 the income page.
     */
    private fun openWallet(page: Int): WalletActivity {
        val intent = Intent(app, WalletActivity::class.java).putExtra(WalletActivity.PAGE_INDEX, page)
        return buildTracked(WalletActivity::class.java, intent).setup().get()
    }

    /**
     * Measures and lays out the list so childCount counts the rows that are bound. A RecyclerView
     * that was never laid out has no children.
     */
    private fun listed(list: RecyclerView): Int {
        list.measure(0, 0); list.layout(0, 0, 1080, 600)
        return list.childCount
    }

    @Test
    fun theMeTabChargeEntryOpensTheWalletAtZeroAndAPayAttemptEndsUnpaid() {
        val main = openMain()
        val pager = main.findViewById<ViewPager>(R.id.vp_content)
        Sly.postMessage(MainTabSelectEvent("personal"))
        // The personal tab sits right after the IM tab, so its position is IM's position plus one.
        idleUntil { pager.currentItem == MainActivity.getImTabPos() + 1 }
        val personal = pager.adapter!!.instantiateItem(pager, pager.currentItem) as PersonalFragment
        assertTrue(idleUntil { personal.view != null })
        click(personal.requireView().findViewById(R.id.ll_charge))
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WalletActivity::class.java.name, next.component!!.className)
        // The Me tab's charge entry opens the wallet on page 0, the diamond page.
        assertEquals(0, next.getIntExtra(WalletActivity.PAGE_INDEX, -1))

        val wallet = buildTracked(WalletActivity::class.java, next).setup().get()
        val page = wallet.supportFragmentManager.fragments.filterIsInstance<DiamondFragment>().single()
        assertTrue(idleUntil { listed(page.requireView().findViewById(R.id.rv_charge)) == 1 })
        // No balance was set, so the usable diamonds show as 0.
        assertEquals("0", page.requireView().findViewById<TextView>(R.id.tv_gp_balance).text.toString())
        click(page.requireView().findViewById(R.id.tv_sure_pay))
        // With no pay type chosen, the attempt is logged as WECHAT_PAY for d60.
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("payWithProductInfo uid=$me payType=WECHAT_PAY product=d60") })
        assertTrue(ShadowToast.showedToast(app.getString(R.string.revenue_vip_product_failure_service_unavilable)))
    }

    @Test
    fun theDiamondPageShowsUsableDiamondsAndPaysOnlyWithTheAgreementTicked() {
        // 500 held with 200 frozen, so the page must show 500 - 200 = 300.
        RevenueService.setBalance(me, 76, 500, freezed = 200)
        val page = openWallet(0).supportFragmentManager.fragments.filterIsInstance<DiamondFragment>().single()
        assertTrue(idleUntil { page.requireView().findViewById<TextView>(R.id.tv_gp_balance).text.toString() == "300" })
        // After the privacy row is tapped, paying is refused with the agreement toast and no
        // payWithProductInfo line is logged.
        click(page.requireView().findViewById(R.id.ll_privacy))
        click(page.requireView().findViewById(R.id.tv_sure_pay))
        assertTrue(ShadowToast.showedToast(app.getString(R.string.revenue_agree_recharge_agreement_first)))
        assertFalse(ShadowLog.getLogs().any { it.msg.startsWith("payWithProductInfo") })
    }

    @Test
    fun theIncomePageShowsTheUsableIncomeToTheCent() {
        // 790 held with 500 frozen leaves 290, which the page shows as 0.29, divided by 1000.
        RevenueService.setBalance(me, 77, 790, freezed = 500)
        val page = openWallet(1).supportFragmentManager.fragments.filterIsInstance<IncomeFragment>().single()
        assertTrue(idleUntil { page.requireView().findViewById<TextView>(R.id.tv_income_balance).text.toString() == "0.29" })
    }

    @Test
    fun theChargeDialogShowsZeroAndReportsTheUnpaidResultToItsCaller() {
        val main = openMain()
        var failCode = 0
        Axis.getService(IPayUIService::class.java)!!.showChargeDialog(main, object : IPayCallback<String> {
            override fun onPayStart() {}
            override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {}
            override fun onSuccess(result: String?, resultInfo: PayCallBackBean?) {}
            override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) { failCode = code }
        })
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<WalletDialog>().firstOrNull() }
        // Waits for the dialog's view and its single product row together, because the dialog is
        // added asynchronously.
        assertTrue(idleUntil { dialog()?.view?.let { listed(it.findViewById(R.id.rv_charge)) } == 1 })
        assertEquals("0", dialog()!!.requireView().findViewById<TextView>(R.id.tv_have_diamond).text.toString())
        click(dialog()!!.requireView().findViewById(R.id.tv_sure_pay))
        // The callback passed to showChargeDialog receives the failure code.
        assertEquals(RevenueService.PAY_UNAVAILABLE, failCode)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.revenue_vip_product_failure_service_unavilable)))
    }

    @Test
    fun aHangingOrderAsksToRetryOnStartAndNoneOpensNothing() {
        // With no hanging order, start-up shows no CommonDialog and opens no web page.
        val quiet = openMain()
        idleUntil(10)
        assertFalse(quiet.supportFragmentManager.fragments.any { it is CommonDialog })
        assertFalse(generateSequence { shadowOf(quiet).nextStartedActivity }.any { it.component?.className?.endsWith("WebViewActivity") == true })

        // A hanging order that exists before the next MainActivity starts makes that start ask to
        // retry.
        RevenueService.addHangingOrder(PurchaseInfo("order-1", "sig"))
        val main = openMain()
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().firstOrNull() }
        assertTrue(idleUntil { dialog()?.dialog?.isShowing == true })
        assertEquals(main.getString(R.string.revenue_recharge_retry_unfinished),
            dialog()!!.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
        // 重试: the loading dialog shows while the report runs; it fails unpaid and only the failure dialog stays.
        click(dialog()!!.dialog!!.findViewById(R.id.tv_cancel))
        // Collects the text of every CommonDialog still attached. The list equalling only the
        // failure text shows that the retry dialog is gone.
        val shown = { main.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().map { it.dialog?.findViewById<TextView>(R.id.tv_content)?.text?.toString() } }
        assertTrue(idleUntil { shown() == listOf(main.getString(R.string.revenue_recharge_retry_fail)) })
    }

    @Test
    fun frozenDetectionReportsTheFrozenCurrency() {
        // The listener records 0 for normal, -1 for an error, and the frozen type otherwise.
        val seen = ArrayList<Int>()
        AcountFrozenDetection.onDetectionListener = object : AcountFrozenDetection.OnDetectionListener {
            override fun onFrozen(type: Int) { seen += type }
            override fun onNormal() { seen += 0 }
            override fun onError(reason: String?) { seen += -1 }
        }
        // The first detection, with nothing frozen, reports normal. After currency 76 is frozen,
        // the second one reports FROZEN_DIAMOND.
        AcountFrozenDetection.detection(me)
        RevenueService.setBalance(me, 76, 100, frozen = true)
        AcountFrozenDetection.detection(me)
        assertEquals(listOf(0, AcountFrozenDetection.OnDetectionListener.FROZEN_DIAMOND), seen)

        // Both currencies frozen: one wallet-frozen result.
        seen.clear()
        RevenueService.setBalance(me, 77, 100, frozen = true)
        AcountFrozenDetection.detection(me)
        assertEquals(listOf(AcountFrozenDetection.OnDetectionListener.FROZEN_WALLET), seen)
    }

    /**
     * Takes the latest dialog, which must be a showing CommonBottomDialog, and clicks the one view
     * whose text is the given label. If there are zero or several matches, single() fails.
     */
    private fun tapSheet(label: Int) {
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet is CommonBottomDialog && sheet.isShowing)
        val root = sheet.window!!.decorView as ViewGroup
        val rows = ArrayList<View>()
        root.findViewsWithText(rows, app.getString(label), View.FIND_VIEWS_WITH_TEXT)
        click(rows.single())
    }

    /**
     * Builds a pay callback that passes on only the failure code.
     */
    private fun failCodeTo(sink: (Int) -> Unit) = object : IPayCallback<String> {
        override fun onPayStart() {}
        override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {}
        override fun onSuccess(result: String?, resultInfo: PayCallBackBean?) {}
        override fun onFail(code: Int, failReason: String?, resultInfo: PayCallBackBean?) = sink(code)
    }

    @Test
    fun thePayTypeSheetPaysWithTheChosenTypeAndEndsUnpaid() {
        val main = openMain()
        var failCode = 0
        // "unlock" is not a listed product, so the logged product name proves that the product
        // passed here is the one being paid.
        Axis.getService(IPayDiffService::class.java)!!.pay(main, ProductInfo(productId = "unlock", srcAmount = 1.0),
            IMiddlePayService.ChargeSource.ROOM_CHARGE, failCodeTo { failCode = it })
        // Lets the pay-type sheet show before tapSheet looks for it.
        idleUntil(3)
        tapSheet(R.string.revenue_pay_type_alipay)
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("payWithProductInfo uid=$me payType=ALI_PAY product=unlock") })
        assertEquals(RevenueService.PAY_UNAVAILABLE, failCode)
    }

    @Test
    fun aMemberSubscriptionListsTheMemberProductsAndSubscribesUnpaid() {
        val main = openMain()
        var failCode = 0
        Axis.getService(IPayDiffService::class.java)!!.subscribeMember(main, IMiddlePayService.ChargeSource.OTHER_CHARGE, "1",
            failCodeTo { failCode = it }, 1)
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<MemberSubscribeDialog>().firstOrNull() }
        assertTrue(idleUntil { (dialog()?.view?.findViewById<ViewGroup>(R.id.ll_member_products)?.childCount ?: 0) == 1 })
        // Tapping the single member product opens the pay-type sheet.
        click(dialog()!!.requireView().findViewById<ViewGroup>(R.id.ll_member_products).getChildAt(0))
        tapSheet(R.string.revenue_pay_type_wechat)
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("payWithProductInfo uid=$me payType=WECHAT_PAY product=d60") })
        assertEquals(RevenueService.PAY_UNAVAILABLE, failCode)
    }

    @Test
    fun aFirstChargeAwardUnicastIsShownOnTheTopScreen() {
        val main = openMain()
        // A findYouMission FirstChargeUniCast sent to me. Its prizeToast becomes the content of
        // the dialog.
        Backend.unicast(me, "findYouMission", "FirstChargeUniCast", FindYouMission.FirstChargeUniCast().apply { prizeToast = "You won 100 diamonds" })
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().firstOrNull() }
        assertTrue(idleUntil { dialog()?.dialog?.isShowing == true })
        assertEquals("You won 100 diamonds", dialog()!!.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun callingAPricedUserAtZeroBalanceAsksToCharge() {
        val callee = 5001L
        Backend.addUser(GirgirUser.UserInfo().apply { uid = callee; nickName = "Alice"; gender = 0 })
        // The callee has a price of 30, and me has no balance, so starting the call must lead to a
        // WalletDialog on the call screen.
        LinkMicServer.setPrice(callee, 30)
        val main = openMain()
        // Audio permission is granted before the audio call is started.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        Axis.getService(IVideoChatService::class.java)!!.start1v1WithUid(main, callee, VideoChatFrom.INVITE_FROM_IM, ChatType.AUDIO, 0)
        assertTrue(idleUntil { shadowOf(main).peekNextStartedActivity()?.component?.className == VideoChatActivity::class.java.name })
        val call = buildTracked(VideoChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // endCall runs in finally, so the call is still ended for later tests when the wait fails.
        try {
            assertTrue(idleUntil { call.supportFragmentManager.fragments.any { it is WalletDialog } })
        } finally {
            endCall()
        }
    }
}
