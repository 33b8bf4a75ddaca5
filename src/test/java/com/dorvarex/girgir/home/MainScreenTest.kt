/*
 * Drives MainActivity as a logged-in user. Each test opens the screen through SplashActivity,
 * rebuilds the activity the splash starts, then pushes server unicasts, Sly messages, config
 * values or service calls and waits with idleUntil for the screen to react. logIn resets Backend
 * and seeds the own account, a female and a male user before every test, so the home lists and
 * gender checks have known data. The started list keeps the splash and main controllers so a test
 * can move the app to the background. IHomeService is fetched from Axis on every use.
 */
package com.dorvarex.girgir.home

import com.dorvarex.girgir.buildTracked
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.SplashActivity
import com.dorvarex.girgir.bindOtherDevice
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.home.page.home.HomeFragment
import com.dorvarex.girgir.home.page.home.RecommendUserFragment
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.putConfig
import tv.athena.auth.impl.AuthImpl
import com.dorvarex.girgir.personal.PersonalFragment
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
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
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import com.dorvarex.girgir.home.api.IHomeService
import java.util.concurrent.TimeUnit
import android.os.Environment
import android.view.View
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.home.accost.OneKeyAccostDialog
import com.dorvarex.girgir.home.batchhello.BatchHelloDialog
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.videomatch.VideoMatchActivity
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.MissionInfoUpdateMessage
import com.dorvarex.girgir.revenue.api.vip.VipChangeEvent
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirVip
import com.yy.spf.proto.nano.SpfMission
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import tv.athena.util.pref.CommonPref
import android.widget.FrameLayout
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.framework.widget.tab.TabContainer
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Session
import com.yy.abtest.core.ABTestServer
import com.dorvarex.girgir.BlinddateActivity
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.revenue.api.pay.PayUpEvent

/** A logged-in start: the splash opens the main screen, whose home tab lists the users the backend holds. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val phone = "13600000000"

    /**
     * Every seeded user gets createTime now; the update-check test later moves the own account two
     * days back to make it count as an old user.
     */
    private fun user(uid: Long, name: String, gender: Int) = GirgirUser.UserInfo().apply {
        this.uid = uid; nickName = name; this.gender = gender; city = "Shanghai"; createTime = System.currentTimeMillis()
    }

    @Before
    fun logIn() {
        Backend.reset()
        // The own uid is derived from the phone number, so the SMS login below lands on this
        // seeded account.
        Backend.addUser(user(AuthCore.uidOf(phone), "Me", 1))
        Backend.addUser(user(5001L, "Alice", 0))
        Backend.addUser(user(5002L, "Bob", 1))
        logInWithSmsCode(phone)
        assertTrue(AuthHelper.isLogin())
    }

    /** The screens openMain started, so a test can send the app to the background. */
    private val started = ArrayList<ActivityController<*>>()

    private fun openMain(): MainActivity {
        // A launcher MAIN intent aimed at the splash, as a start from the home screen would send.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        val splashController = buildTracked(SplashActivity::class.java, launch).setup()
        val splash = splashController.get()
        // Waits for the splash to start its next screen; Robolectric only records that intent, so
        // the main activity is built from it by hand.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = buildTracked(MainActivity::class.java, next).setup()
        // Both controllers are kept in launch order so a test can pause and stop them together.
        started += listOf(splashController, main)
        return main.get()
    }

    private val homeService get() = Axis.getService(IHomeService::class.java)!!

    /**
     * Only top-level fragments are searched; the result is null while none of type T is attached.
     */
    private inline fun <reified T> shown(main: MainActivity): T? =
        main.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    /**
     * Reads nicknames only from children that are laid out, so an unmeasured list gives an empty
     * result.
     */
    private fun names(list: RecyclerView?): List<String> = (0 until (list?.childCount ?: 0))
        .map { list!!.getChildAt(it).findViewById<TextView>(R.id.tv_nickname).text.toString() }

    @Test
    fun homeTabListsOppositeGenderUsersInThreeTabs() {
        val main = openMain()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // The male test user gets three tabs; the gender-change test sees one after switching to
        // female.
        assertTrue(idleUntil { home.view?.findViewById<ViewPager>(R.id.home_viewpager)?.adapter?.count == 3 })
        val recommend = { home.childFragmentManager.fragments.filterIsInstance<RecommendUserFragment>().firstOrNull() }
        assertTrue(idleUntil { names(recommend()?.view?.findViewById(R.id.rv_user_list)).isNotEmpty() })
        // A layout pass creates the children that names reads.
        main.findViewById<RecyclerView>(R.id.rv_user_list).let { it.measure(0, 0); it.layout(0, 0, 1080, 1920) }
        // For a male viewer only the female user is listed; the male seed and the own account are
        // left out.
        assertEquals(listOf("Alice"), names(recommend()!!.view!!.findViewById(R.id.rv_user_list)))
    }

    @Test
    fun tabsFollowSelectEventsAndBackGoesToLauncher() {
        val main = openMain()
        val pager = main.findViewById<ViewPager>(R.id.vp_content)
        // The personal tab sits right after the IM tab, as the wait condition expects.
        Sly.postMessage(MainTabSelectEvent("personal"))
        idleUntil { pager.currentItem == MainActivity.getImTabPos() + 1 }
        assertTrue(pager.adapter!!.instantiateItem(pager, pager.currentItem) is PersonalFragment)
        Sly.postMessage(MainTabSelectEvent("home"))
        idleUntil { pager.currentItem == 0 }
        assertTrue(pager.adapter!!.instantiateItem(pager, pager.currentItem) is HomeFragment)

        // With a launcher available, back sends a HOME intent and the activity keeps running
        // instead of finishing.
        main.onBackPressed()
        val next = shadowOf(main).nextStartedActivity
        assertTrue(next.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(!main.isFinishing)
    }

    private fun recommendNames(home: HomeFragment): List<String> {
        val list = home.childFragmentManager.fragments.filterIsInstance<RecommendUserFragment>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.rv_user_list) ?: return emptyList()
        // Re-laid-out on every call because the list may have been rebuilt since the last read.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return names(list)
    }

    @Test
    fun genderChangeFromTheServerRebuildsTheHomeTabs() {
        val main = openMain()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val pager = { home.view?.findViewById<ViewPager>(R.id.home_viewpager)?.adapter?.count }
        assertTrue(idleUntil { pager() == 3 })

        // A gender change pushed by the server rebuilds the home: one tab, listing only the male
        // user for a female viewer.
        Backend.changeGender(AuthHelper.getUid(), 0)
        assertTrue(idleUntil { pager() == 1 })
        assertTrue(idleUntil { recommendNames(home) == listOf("Bob") })
    }

    @Test
    fun maleUserChecksInOncePerDay() {
        val main = openMain()
        // The check-in button shows for the male user; one click hides it and toasts the success
        // text.
        val checkIn = main.findViewById<android.view.View>(R.id.iv_ad_check_in)
        assertTrue(idleUntil { checkIn.isShown })
        checkIn.performClick()
        idleUntil { !checkIn.isShown }
        assertTrue(!checkIn.isShown)
        assertEquals(main.getString(R.string.home_check_in_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun toHomeOpensTheNamedTab() {
        val main = openMain()
        // toHome starts a new MainActivity intent, and building it shows that the named tab was
        // carried through.
        Axis.getService(IHomeService::class.java)!!.toHome(main, toTabName = "mine")
        val intent = shadowOf(main).nextStartedActivity
        val again = buildTracked(MainActivity::class.java, intent).setup().get()
        val pager = again.findViewById<ViewPager>(R.id.vp_content)
        idleUntil { pager.currentItem != 0 }
        assertTrue(pager.adapter!!.instantiateItem(pager, pager.currentItem) is PersonalFragment)

        // With no tab named, the configured start tab is opened.
        putConfig(AppConfigKey.HOME to """{"startIndex":2}""")
        Axis.getService(IHomeService::class.java)!!.toHome(again)
        // With no tab named, KEY_TARGET carries the startIndex 2 taken from the HOME config.
        assertEquals(2, shadowOf(again).nextStartedActivity.getIntExtra("KEY_TARGET", -1))
    }

    @Test
    fun indexConfigFillsAdSlotsAndEntrance() {
        fun entrance(icon: String, skip: String) = GirgirUser.EntranceInfo().apply { iconUrl = icon; skipUrl = skip }
        // One entrance plus two ad slots: the slots fill av_ad1, av_ad2 and a two-item rv_ad list,
        // and the entrance shows the svga entry.
        Backend.setIndexConfig(entrance("https://img/entrance.png", "urigo://live"),
            listOf(entrance("https://img/a.png", "urigo://a"), entrance("https://img/b.png", "urigo://b")))
        val main = openMain()
        assertTrue(idleUntil { main.findViewById<android.view.View>(R.id.av_ad2).isShown })
        assertTrue(main.findViewById<android.view.View>(R.id.av_ad1).isShown)
        assertEquals(2, main.findViewById<RecyclerView>(R.id.rv_ad).adapter!!.itemCount)
        assertTrue(main.findViewById<android.view.View>(R.id.rl_svga_entrance).isShown)
    }

    @Test
    fun followedUserLoggingInAgainShowsTheOldFriendDialog() {
        // User 5001 is bound on another device and followed before the screen opens, so the
        // old-friend dialog names that user.
        bindOtherDevice(5001L)
        Backend.addFollow(AuthHelper.getUid(), 5001L)
        val main = openMain()
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<com.dorvarex.girgir.home.oldfriend.OldFriendDialog>().firstOrNull() }
        assertTrue(idleUntil { dialog() != null })
        assertTrue(dialog()!!.message().contains("Alice"))
    }

    @Test
    fun serverUnicastsShowFreeVipEntryAndIntimacyWarning() {
        val main = openMain()
        val me = AuthHelper.getUid()
        // The unicast text is copied verbatim into the free VIP entry's tip.
        Backend.unicast(me, "girgirVip", "registerAwardVipUnicast",
            com.girgir.proto.nano.GirgirVip.RegisterAwardVipUnicast().apply { text = "Free VIP for 3 days" })
        assertTrue(idleUntil { main.findViewById<android.view.View>(R.id.free_vip_layout).isShown })
        assertEquals("Free VIP for 3 days", main.findViewById<TextView>(R.id.vip_jump_tips_tv).text.toString())

        // An intimacy-risk unicast opens a CommonDialog whose content is the pushed text.
        Backend.unicast(me, "girgirNotice", "userIntimacyRiskNoticeUnicast",
            com.girgir.proto.nano.GirgirNotice.UserIntimacyRiskNoticeUnicast().apply { targetUid = 5001L; text = "Low intimacy" })
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<com.dorvarex.girgir.commonresource.dialog.CommonDialog>().firstOrNull() }
        assertTrue(idleUntil { dialog()?.dialog?.isShowing == true })
        assertEquals("Low intimacy", dialog()!!.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun homeServiceOpensTheStrikeUpAndBatchHelloDialogs() {
        val main = openMain()
        homeService.showStrikeUpDialog(main, "home")
        assertTrue(idleUntil { shown<OneKeyAccostDialog>(main)?.dialog?.isShowing == true })
        homeService.showBatchHelloDialog(main)
        assertTrue(idleUntil { shown<BatchHelloDialog>(main)?.dialog?.isShowing == true })
    }

    @Test
    fun videoMatchStartsOnlyWhenTheBalanceCoversThePrice() {
        val main = openMain()
        // Drains every started intent until one is the match screen; reading empties the queue, so
        // each call sees only new starts.
        val startedMatch = { generateSequence { shadowOf(main).nextStartedActivity }
            .any { it.component?.className == VideoMatchActivity::class.java.name } }
        homeService.tryEnterVideoMatch()
        assertTrue(idleUntil { startedMatch() })

        // No charge screen is part of this build (the pay UI service is left out), so the other
        // branch shows only as no match being entered.
        putConfig("time_balance" to """{"price":10}""")
        homeService.tryEnterVideoMatch()
        assertFalse(idleUntil { startedMatch() })
    }

    @Test
    fun freezeNoticeOffersAnUnfreezeThatReachesTheServer() {
        val main = openMain()
        val me = AuthHelper.getUid()
        // The freeze notice's id 77 has to come back unchanged in the unfreeze request.
        Backend.unicast(me, "girgirRevenue", "freezeAccountNotice",
            GirgirRevenue.FreezeAccountNotice().apply { freezeId = 77L; freezeContent = "Account frozen" })
        assertTrue(idleUntil { shown<CommonDialog>(main)?.dialog?.isShowing == true })
        val dialog = shown<CommonDialog>(main)!!.dialog!!
        assertEquals("Account frozen", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // In this dialog the cancel-side button is the unfreeze action.
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(idleUntil { Backend.unfreezeRequests(me) == listOf(77L) })
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.home_unfreeze_success) })
    }

    @Test
    fun homeServiceHidesAndShowsTheTabBar() {
        val main = openMain()
        val bar = main.findViewById<View>(R.id.tabContainer)
        // Both calls change visibility at once, so no idle is needed before the checks.
        homeService.hideTabBar(main)
        assertFalse(bar.isShown)
        homeService.showTabBar(main)
        assertTrue(bar.isShown)
    }

    @Test
    fun vipChangeAndKickOutHideTheFreeVipEntry() {
        val main = openMain()
        val me = AuthHelper.getUid()
        val entry = main.findViewById<View>(R.id.free_vip_layout)
        fun award() {
            Backend.unicast(me, "girgirVip", "registerAwardVipUnicast", GirgirVip.RegisterAwardVipUnicast().apply { text = "Free VIP" })
            assertTrue(idleUntil { entry.isShown })
        }
        award()
        // A VipChangeEvent hides the entry; it is awarded again before the kick-out case so each
        // check starts from a shown entry.
        Sly.postMessage(VipChangeEvent(null))
        assertTrue(idleUntil { !entry.isShown })

        award()
        // Binding the own uid on another device pushes this session out, which also hides the
        // entry.
        bindOtherDevice(me)
        assertTrue(idleUntil { !entry.isShown })
    }

    @Test
    fun goingToTheBackgroundHidesTheFloatWindow() {
        val main = openMain()
        // Waits until FloatWindowManager has taken the main activity as its context before a float
        // view is shown.
        idleUntil { FloatWindowManager.getInstance().context === main }
        val float = View(main)
        FloatWindowManager.getInstance().showFloatWindow(float)
        // Pausing and stopping both started screens moves the app to the background.
        started.forEach { it.pause().stop() }
        assertTrue(idleUntil { float.visibility == View.GONE })
    }

    @Test
    fun onlyUsersOlderThanADayGetTheAutomaticUpdateCheck() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Mounted external storage with registered block counts is set up before the screen opens.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        // The update check is detected only through an AppUpdate log line starting with type=0.
        val checked = { ShadowLog.getLogs().any { it.tag == "AppUpdate" && it.msg.startsWith("checkForUpdate type=0") } }
        openMain()
        // Thirty 100 ms steps give three seconds of clock in which the check must not come for a
        // new user.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS) }
        assertFalse(checked())

        val me = AuthHelper.getUid()
        // Re-seeds the own account two days old: 2 * 24 * 3600 * 1000 is 172,800,000 ms, past the
        // one-day limit.
        Backend.addUser(user(me, "Me", 1).apply { createTime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L })
        val users = Axis.getService(IUserService::class.java)!!
        // Refreshing the user info turns currentIsNewUser false before the second open.
        users.updateUserInfo(me, null)
        assertTrue(idleUntil { !users.currentIsNewUser() })
        openMain()
        assertTrue(idleUntil { checked() })
    }

    @Test
    fun homeConfigIsCachedUntilAForcedReload() {
        fun entrance(icon: String) = GirgirUser.EntranceInfo().apply { iconUrl = icon; skipUrl = "urigo://live" }
        var got: ConfigInfo? = null
        Backend.setIndexConfig(entrance("https://img/one.png"), emptyList())
        // true forces a fetch; its result arrives later, so it is awaited.
        homeService.getGetConfigInfos({ got = it }, true)
        assertTrue(idleUntil { got != null })
        assertEquals("https://img/one.png", got!!.entranceInfo!!.iconUrl)

        Backend.setIndexConfig(entrance("https://img/two.png"), emptyList())
        got = null
        // false answers at once from the cache with the first icon, although the server now holds
        // the second.
        homeService.getGetConfigInfos({ got = it }, false)
        assertEquals("https://img/one.png", got!!.entranceInfo!!.iconUrl)
        got = null
        homeService.getGetConfigInfos({ got = it }, true)
        assertTrue(idleUntil { got != null })
        assertEquals("https://img/two.png", got!!.entranceInfo!!.iconUrl)
    }

    @Test
    fun floatPermissionConfigAsksOnceThenShowsTheTipBar() {
        // Clears the shown flag so the first open counts as the first time.
        CommonPref.instance().putBoolean("home_float_permission_dialog_shown", false)
        putConfig(AppConfigKey.FLOAT_PERMISSION_DIALOG_OPEN to "1")
        val first = openMain()
        assertTrue(idleUntil { shown<CommonDialog>(first)?.dialog?.isShowing == true })
        assertEquals(first.getString(R.string.float_permission_tip_title),
            shown<CommonDialog>(first)!!.dialog!!.findViewById<TextView>(R.id.tv_title).text.toString())

        // The second open finds the flag set and shows the tip bar instead of the dialog.
        val again = openMain()
        assertTrue(idleUntil { again.findViewById<View>(R.id.float_permission_tip).isShown })
        assertTrue(shown<CommonDialog>(again) == null)
    }

    @Test
    fun missionUpdatesShowAndHideTheFaceIdentifyTip() {
        val main = openMain()
        val tip = main.findViewById<View>(R.id.home_face_identify_tips_view)
        // realpersonAvatar.isFinish false shows the face tip and true hides it.
        fun post(finished: Boolean) = Sly.postMessage(MissionInfoUpdateMessage(SpfMission.QueryPersonaldataMissionResp().apply {
            realpersonAvatar = SpfMission.PersonaldataMission().apply { isFinish = finished }
        }))
        post(false)
        assertTrue(idleUntil { tip.isShown })
        post(true)
        assertTrue(idleUntil { !tip.isShown })
    }

    @Test
    fun punishNoticeShowsItsDialogOnTheMainScreen() {
        val main = openMain()
        Sly.postMessage(com.dorvarex.girgir.home.event.PunishNoticeEvent("Order punished"))
        val dialog = { main.supportFragmentManager.fragments.filterIsInstance<com.dorvarex.girgir.commonresource.dialog.CommonDialog>().firstOrNull() }
        assertTrue(idleUntil { dialog()?.dialog?.isShowing == true })
        assertEquals("Order punished", dialog()!!.dialog!!.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun theAbTestGroupPicksTheDefaultTab() {
        // Group 2 of this experiment moves the pager to tab 1 once the AB service is initialised;
        // before init it stays at 0.
        ABTestServer.assign("honeyloveandroid", "findyou_main_tab_random_event", "2")
        try {
            val main = openMain()
            val pager = main.findViewById<ViewPager>(R.id.vp_content)
            assertEquals(0, pager.currentItem)
            Axis.getService(IABTestService::class.java)!!.init()
            assertTrue(idleUntil { pager.currentItem == 1 })
        } finally {
            // Resetting and re-initialising in finally keeps the assignment from reaching later
            // tests.
            ABTestServer.reset()
            Axis.getService(IABTestService::class.java)!!.init()
        }
    }

    @Test
    fun unreadSessionsBadgeTheMessageTab() {
        val main = openMain()
        // The badge is the second child of the IM tab's frame.
        val badge = ((main.findViewById<TabContainer>(R.id.tabContainer)).getChildAt(MainActivity.getImTabPos()) as FrameLayout)
            .getChildAt(1) as TextView
        assertEquals(View.GONE, badge.visibility)
        // Unread counts add across sessions: 2 + 1 gives the badge text 3.
        IMDataRepository.insertSession(Session(5001L, unreadNum = 2))
        IMDataRepository.insertSession(Session(5002L, unreadNum = 1))
        assertTrue(idleUntil { badge.visibility == View.VISIBLE && badge.text == "3" })
        // Deleting both sessions brings the total to 0 and hides the badge.
        IMDataRepository.deleteSession(Session(5001L))
        IMDataRepository.deleteSession(Session(5002L))
        assertTrue(idleUntil { badge.visibility == View.GONE })
    }

    @Test
    fun backWithoutALauncherAsksForASecondPress() {
        val main = openMain()
        // With checkActivities on, Robolectric fails a start that no activity resolves, so back
        // cannot reach a launcher and falls to the second-press toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        main.onBackPressed()
        assertEquals(main.getString(2131689849), ShadowToast.getTextOfLatestToast())
        // The first press only warns, and the activity keeps running.
        assertFalse(main.isFinishing)
    }

    @Test
    fun payingUpEntersTheFirstDateRoom() {
        // Room 100 is a party room; the pay-up event enters room 321 rather than 322, so the
        // choice does not follow insertion order.
        Backend.addRoom(100L, 5002L, emptyList(), party = true)
        Backend.addRoom(322L, 5002L, emptyList())
        Backend.addRoom(321L, 5001L, emptyList())
        val main = openMain()
        Sly.postMessage(PayUpEvent())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(idleUntil { app.peekNextStartedActivity()?.component?.className == BlinddateActivity::class.java.name })
        assertEquals(321L, app.nextStartedActivity.getLongExtra("live_room_sid", 0))
        assertTrue(Axis.getService(IBlinddate::class.java)!!.hasJoinRoom())

        // Logged out, the home stops at its notice and enters no room.
        AuthImpl.logout()
        // Lets the logout settle, then clears queued intents so only starts after the second event
        // are counted.
        idleUntil(5)
        app.clearNextStartedActivities()
        Sly.postMessage(PayUpEvent())
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.home_not_login) })
        idleUntil(10)
        // Drains every queued start and checks that none is the date room.
        assertFalse(generateSequence { app.nextStartedActivity }.any { it.component?.className == BlinddateActivity::class.java.name })
    }
}
