/*
 * Drives the Me tab of a logged-in user and the pages its entries open, with users, follows,
 * bindings and config taken from the backend replacement. setUp resets Backend, adds the account
 * for the login phone plus Alice (5001) and Bob (5002), then logs in. openMeTab launches
 * SplashActivity as a launcher tap does, builds MainActivity from the Intent the splash starts,
 * and selects the tab through a Sly message. Each deeper page is built from the next Intent its
 * parent started, so click, Intent and buildTracked follow one another. Config values are set with
 * putConfig before the tab opens, so the tab already reads them when it loads.
 */
package com.dorvarex.girgir.personal

import com.dorvarex.girgir.buildTracked
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager.widget.ViewPager
import com.dorvarex.girgir.SplashActivity
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.putConfig
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.personal.activity.SettingActivity
import com.dorvarex.girgir.personal.settings.ShakeSettingFragment
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.dialog.NicknameRemarkDialog
import com.dorvarex.girgir.profile.edit.ProfileEditActivity
import com.dorvarex.girgir.revenue.pay.wallet.IncomeFragment
import com.dorvarex.girgir.revenue.pay.wallet.WalletActivity
import android.widget.EditText
import com.dorvarex.girgir.webview.impl.WebViewActivity
import com.girgir.proto.nano.GirgirUser
import com.jxenternet.honeylove.R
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/** A logged-in user's Me tab and the screens behind its entries, with data from the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class PersonalScreensTest {

    /**
     * The last four digits of this number are what the masked binding row must show.
     */
    private val phone = "13600000001"

    private fun user(uid: Long, name: String, gender: Int) = GirgirUser.UserInfo().apply {
        this.uid = uid; nickName = name; this.gender = gender; city = "Shanghai"; createTime = System.currentTimeMillis()
    }

    @Before
    fun logIn() {
        Backend.reset()
        // Keys the "Me" record by the uid derived from the login phone, so it belongs to the
        // account that logs in.
        Backend.addUser(user(AuthCore.uidOf(phone), "Me", 1))
        Backend.addUser(user(5001L, "Alice", 0))
        Backend.addUser(user(5002L, "Bob", 0))
        logInWithSmsCode(phone)
    }

    /** Starts the app as a launcher tap does and selects the Me tab. */
    private fun openMeTab(): MainActivity {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        val splash = buildTracked(SplashActivity::class.java, launch).setup().get()
        // Waits until the splash page has started its next activity, whose Intent builds
        // MainActivity.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val main = buildTracked(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val pager = main.findViewById<ViewPager>(R.id.vp_content)
        Sly.postMessage(MainTabSelectEvent("personal"))
        // The Me page sits one position after the IM tab, so reaching that index shows the
        // selection took effect.
        idleUntil { pager.currentItem == MainActivity.getImTabPos() + 1 }
        idleUntil(10)
        return main
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Opens the list screen [intent] names and waits for its rows; returns the activity and the shown names. */
    private fun openList(intent: Intent): Pair<RelationShipActivity, () -> List<String>> {
        val activity = buildTracked(RelationShipActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_relationship)
        // Measures and lays out the list again on each call, so the names reflect the adapter's
        // current data rather than an earlier pass.
        val names = {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
        }
        return activity to names
    }

    @Test
    fun relationListsFollowBackAndUnfollow() {
        val me = AuthHelper.getUid()
        Backend.addFollow(5001L, me)
        Backend.addFollow(me, 5002L)
        val main = openMeTab()
        assertTrue(idleUntil { text(main, R.id.tv_followers) == "1" })
        assertEquals("1", text(main, R.id.tv_following))
        assertEquals("0", text(main, R.id.tv_friends))

        main.findViewById<View>(R.id.ll_followers).performClick()
        val followers = shadowOf(main).nextStartedActivity
        assertEquals(RelationShipActivity::class.java.name, followers.component!!.className)
        val (followersPage, followerNames) = openList(followers)
        assertTrue(idleUntil { followerNames() == listOf("Alice") })
        // Following back makes Alice a friend, and the follow service now knows it.
        followersPage.findViewById<RecyclerView>(R.id.rv_relationship).getChildAt(0).findViewById<View>(R.id.tv_action).performClick()
        // The status holder is fetched once; its value turns true when the follow-back lands.
        val status = Axis.getService(IFollowService::class.java)!!.getFollowStatusData(5001L, true)!!
        assertTrue(idleUntil { status.value == true })

        main.findViewById<View>(R.id.ll_friends).performClick()
        val (_, friendNames) = openList(shadowOf(main).nextStartedActivity)
        assertTrue(idleUntil { friendNames() == listOf("Alice") })

        // Unfollowing Bob from the following list drops him from it.
        main.findViewById<View>(R.id.ll_following).performClick()
        val (followingPage, followingNames) = openList(shadowOf(main).nextStartedActivity)
        // After the follow-back, the following list shows Alice first and Bob second.
        assertTrue(idleUntil { followingNames() == listOf("Alice", "Bob") })
        // Child 1 is Bob's row, and its action view unfollows him.
        followingPage.findViewById<RecyclerView>(R.id.rv_relationship).getChildAt(1).findViewById<View>(R.id.tv_action).performClick()
        assertTrue(idleUntil { followingNames() == listOf("Alice") })
    }

    @Test
    fun followingYourselfOrAnUnknownUserIsRefused() {
        val follow = Axis.getService(IFollowService::class.java)!!
        val codes = ArrayList<Int>()
        // Records 0 for each success and the error code for each failure; both calls below must
        // fail.
        val callback = object : com.dorvarex.girgir.commonresource.callback.IDataCallback<Boolean> {
            override fun onDataLoaded(result: Boolean) { codes += 0 }
            override fun onDataNotAvailable(errorCode: Int, desc: String) { codes += errorCode }
        }
        follow.follow(true, AuthHelper.getUid(), null, callback)
        // Uid 9999 was never added to Backend, so it names an unknown user.
        follow.follow(true, 9999L, null, callback)
        assertTrue(idleUntil { codes.size == 2 })
        assertTrue(codes.none { it == 0 })
    }

    @Test
    fun configEntriesFollowTheConfigAndVipOpensItsPage() {
        // The guild item with a jump url must show the guild row, and the invite config supplies
        // the invite text.
        putConfig(AppConfigKey.PERSON_TAB_CONFIG to """{"guildItem":{"jumpUrl":"https://guild.example/"}}""",
            AppConfigKey.INVITE_FRIENDS_TO_MAKE_MONEY to """{"showInviteFriendsButton":true,"inviteFriendsText":"Invite and earn"}""")
        val main = openMeTab()
        assertTrue(idleUntil { main.findViewById<View>(R.id.ll_guild).visibility == View.VISIBLE })
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_my_dashboard).visibility)
        assertTrue(idleUntil { text(main, R.id.tv_invite_friend) == "Invite and earn" })

        main.findViewById<View>(R.id.ll_vip).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The VIP row opens the web page with the member-center url in its "url" extra.
        assertTrue(web.getStringExtra("url")!!.endsWith("/v2/member-center"))
    }

    @Test
    fun maleIncomeRowFollowsTheConfigAndOpensTheIncomePage() {
        // "1" switches on the income row for male users, and this account was added with gender 1.
        putConfig(AppConfigKey.SHOW_INCOME_ENTRANCE_MALE to "1")
        val main = openMeTab()
        assertTrue(idleUntil { main.findViewById<View>(R.id.ll_income).visibility == View.VISIBLE })
        main.findViewById<View>(R.id.ll_income).performClick()
        val wallet = buildTracked(WalletActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The wallet opened from the income row must host exactly one fragment, an IncomeFragment.
        assertTrue(wallet.supportFragmentManager.fragments.single() is IncomeFragment)
    }

    @Test
    fun paidAutoHelloSwitchSavesAndAsksBeforeSwitchingOff() {
        // Adds the current uid again with userType 4 before the tab opens, and the auto-hello row
        // must then show.
        Backend.addUser(user(AuthHelper.getUid(), "Me", 0).apply { userType = 4 })
        val main = openMeTab()
        assertTrue(idleUntil { main.findViewById<View>(R.id.ll_auto_hello).visibility == View.VISIBLE })
        val switch = main.findViewById<android.widget.Switch>(R.id.auto_hello_switch)
        switch.performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.auto_hello_open_tips) })
        switch.performClick()
        // The closing question is a child fragment of one of MainActivity's fragments, so the
        // search goes through each child manager.
        val ask = { main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<com.dorvarex.girgir.personal.dialog.CloseAutoHelloTipsDialog>().firstOrNull() }
        assertTrue(idleUntil { ask()?.dialog?.isShowing == true })
        (ask()!!.dialog as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button declines to switch off, so the switch must stay checked.
        assertTrue(idleUntil { switch.isChecked })
    }

    @Test
    fun aShakeOpensTheDebugSettingsWhichShowTheSampleRichText() {
        // The build is debuggable: each started page listens to the accelerometer.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        sensors.addSensor(accelerometer)
        val main = openMeTab()
        // A page on top that pauses it without a stop leaves it listening once it resumes.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(main); callActivityOnResume(main) }
        // An x reading of 30 on top of gravity on z must count as a shake and open the debug
        // settings.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 0f, 9.8f)).build())
        // The settings fragment is looked up by its TAG in MainActivity's fragment manager.
        val settings = { main.supportFragmentManager.findFragmentByTag(ShakeSettingFragment.TAG) as ShakeSettingFragment? }
        assertTrue(idleUntil { settings()?.view != null })
        settings()!!.requireView().findViewById<View>(R.id.shake_text_rich_text).performClick()
        assertTrue(idleUntil { ShadowAlertDialog.getLatestDialog()?.isShowing == true })
        val shown = ShadowAlertDialog.getLatestDialog().window!!.decorView
        // The dialog's texts are flattened with findText, because the sample text can sit in any
        // descendant view.
        assertTrue(idleUntil { findText(shown).contains("Rich text") })
    }

    @Test
    fun profileEditorSavesAndTheMeTabShowsTheEdit() {
        val main = openMeTab()
        assertTrue(idleUntil { text(main, R.id.tv_name) == "Me" })
        main.findViewById<View>(R.id.cl_to_profile).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProfileEditActivity::class.java.name, intent.component!!.className)
        val editor = buildTracked(ProfileEditActivity::class.java, intent).setup().get()
        val nickname = editor.findViewById<EditText>(R.id.et_profile_nickname)
        // The editor fills the nickname field asynchronously, so the test waits for "Me" before
        // editing it.
        assertTrue(idleUntil { nickname.text.toString() == "Me" })
        nickname.setText("Neo")
        editor.findViewById<EditText>(R.id.et_profile_about_me).setText("Hello there")
        editor.findViewById<View>(R.id.btn_profile_save).performClick()
        // Saving must carry the new name back to the Me tab, which is still open.
        assertTrue(idleUntil { text(main, R.id.tv_name) == "Neo" })
        assertEquals("Hello there", editor.findViewById<TextView>(R.id.tv_profile_about_me).text.toString())
        // An empty nickname is refused: the editor shows the server's refusal, the name stays.
        nickname.setText("")
        editor.findViewById<View>(R.id.btn_profile_save).performClick()
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "昵称不能为空" })
        assertEquals("Neo", text(main, R.id.tv_name))
    }

    @Test
    fun otherUsersProfileTakesARemarkOfAtMostTenCharsAndNeverAnEmptyOne() {
        val alice = user(5001L, "Alice", 0)
        // The profile is started from the application context, so its Intent is read from the
        // application's shadow.
        Axis.getService(IUserService::class.java)!!.toProfileByUserInfo(alice, "test")
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val profile = buildTracked(ProfileEditActivity::class.java, intent).setup().get()
        val header = profile.findViewById<TextView>(R.id.tv_profile_nickname)
        assertTrue(idleUntil { header.text.toString() == "Alice" })
        // For another user's profile the edit form stays hidden.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.ll_profile_form).visibility)

        // Opens the remark dialog, waits until its field is prefilled, types text, confirms, and
        // waits until the dialog is gone.
        fun remark(text: String) {
            idleUntil(6)
            profile.findViewById<View>(R.id.tv_profile_remark).performClick()
            val dialog = { profile.supportFragmentManager.fragments.filterIsInstance<NicknameRemarkDialog>().firstOrNull() }
            val field = { dialog()?.view?.findViewById<EditText>(R.id.et_nickname_remark) }
            assertTrue(idleUntil { field()?.text?.isNotEmpty() == true })
            field()!!.setText(text)
            dialog()!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
            assertTrue(idleUntil { dialog() == null })
        }
        remark("ABCDEFGHIJKLMN")
        // The 14-character remark is cut to its first 10 characters, "ABCDEFGHIJ".
        assertTrue(idleUntil { header.text.toString() == "ABCDEFGHIJ" })
        // An empty remark is not sent: the real nickname becomes the remark.
        remark("")
        assertTrue(idleUntil { header.text.toString() == "Alice" })
    }

    @Test
    fun settingsListTheAccountBindingsAndOpenTheirPages() {
        fun bind(platform: Int, status: Int, content: String = "") =
            GirgirUser.UserBindInfo().apply { this.platform = platform; this.status = status; this.content = content }
        // Two bindings for the current user, which must become the two rows of the account list.
        Backend.setBindInfos(AuthHelper.getUid(), listOf(bind(-2, 1), bind(0, 1, phone)))
        val main = openMeTab()
        main.findViewById<View>(R.id.ll_setting).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component!!.className)
        val settings = buildTracked(SettingActivity::class.java, intent).setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.rv_account_manage)
        // Lays out the list on each call before taking the child, so rows exist once the adapter
        // has data.
        val row = { i: Int -> list.measure(0, 0); list.layout(0, 0, 1080, 1920); list.getChildAt(i) }
        assertTrue(idleUntil { list.adapter!!.itemCount == 2 && row(1) != null })
        assertEquals(settings.getString(R.string.change_password), row(0).findViewById<TextView>(R.id.tv_platform).text.toString())
        // The bound phone shows masked but for its last four digits.
        assertEquals("*******0001", row(1).findViewById<TextView>(R.id.tv_phone).text.toString())

        row(0).performClick()
        assertTrue(shadowOf(settings).nextStartedActivity.getStringExtra("url")!!.contains("/h5/modifypwd"))
        row(1).performClick()
        // Each row opens its own web page, told apart by the path in the "url" extra.
        assertTrue(shadowOf(settings).nextStartedActivity.getStringExtra("url")!!.contains("/h5/bindphone"))
    }

    /**
     * Walks the tree depth-first: a TextView gives its text, a ViewGroup joins its children's
     * results with spaces, and any other view gives an empty string.
     */
    private fun findText(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is android.view.ViewGroup -> (0 until view.childCount).joinToString(" ") { findText(view.getChildAt(it)) }
        else -> ""
    }
}
