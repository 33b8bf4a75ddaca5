package com.dorvarex.girgir

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.event.MainTabSelectEvent
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.hummer.im.IMServer
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.baseservice.backend.ConfigServer
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import tv.athena.core.sly.Sly
import java.util.concurrent.TimeUnit

// Steps shared by the tests that run the real app.

/**
 * Idles the main looper 100 ms at a time (at least once), letting real time pass too, until [done] holds or [steps]
 * ran out. A wait for [done] then goes on running what background threads post, without more looper time, until
 * [steps] x 150 ms of real time have passed, so that on a slow machine the app's background work can catch up.
 */
fun idleUntil(steps: Int = 100, done: (() -> Boolean)? = null): Boolean {
    val until = System.currentTimeMillis() + steps * 150L
    repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        if (done?.invoke() == true) return true
        Thread.sleep(50)
    }
    while (done != null && System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(50)
    }
    return done?.invoke() == true
}

/**
 * Waits for the app start's launch tasks: they run in the background and (once privacy was agreed, which the
 * app keeps in memory across tests) start the sign-in SDK and empty the IM store, so a test acts after them.
 */
fun awaitLaunchTasks() = idleUntil { ShadowLog.getLogsForTag("GirGirApplication").any { it.msg == "async project onProjectFinish" } }

/** Logs [phone] in as the login page does (privacy agreed, the SMS code the sign-in stand-in sent) and waits for the channel bind. */
fun logInWithSmsCode(phone: String) {
    awaitLaunchTasks()
    val vm = LoginViewModel()
    vm.onPrivacyAgreed()
    vm.requestSmsCode(phone) {}
    idleUntil { AuthCore.sentCode(phone) != null }
    vm.loginWithSmsCode(phone, AuthCore.sentCode(phone)!!, 86)
    idleUntil { ShadowLog.getLogs().any { it.msg.startsWith("service bound for uid=") } }
}

/** A user of the backend replacement, signed up now unless [createTime] says otherwise; [vip] > 0 is their VIP level. */
fun testUser(uid: Long, name: String, gender: Int, vip: Int = 0, avatarUrl: String = "", createTime: Long = System.currentTimeMillis()) =
    GirgirUser.UserInfo().apply {
        this.uid = uid; nickName = name; this.gender = gender; this.avatarUrl = avatarUrl; this.createTime = createTime
        if (vip > 0) vipLevelInfo = GirgirVip.VipLevelInfo().apply { vipLevel = vip }
    }

/** Empties the backend replacement, puts [users] in and logs [phone] in with its SMS code. */
fun logInWithUsers(phone: String, vararg users: GirgirUser.UserInfo) {
    Backend.reset()
    users.forEach { Backend.addUser(it) }
    logInWithSmsCode(phone)
}

/** Puts [config] (key to value) in the config server's replacement; a network change makes the app fetch it. */
fun putConfig(vararg config: Pair<String, String>) {
    config.forEach { (key, value) -> ConfigServer.put(key, value) }
    RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    assertTrue(idleUntil { config.all { (key, value) -> AppConfigV2.get(key) == value } })
}

/** Taps the launcher: SplashActivity starts MainActivity, which is built and given back. */
fun launchMain(): MainActivity {
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
    val splash = buildTracked(SplashActivity::class.java, launch).setup().get()
    idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
    return buildTracked(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
}

/** [view] measured and laid out on a 1080x1920 screen. */
fun <V : View> laidOut(view: V): V = view.apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
}

/** The first TextView (not an input) under [view] showing [text]. */
fun findText(view: View, text: String): View? = when {
    view is TextView && view !is EditText && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}

/** The row of [list] holding a text [text]. */
fun rowWithText(list: RecyclerView, text: String): View? =
    laidOut(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { findText(it, text) != null } }

/** From the launcher: [peer]'s "hello" to [me] makes a session on the message tab, whose row opens the chat. */
fun openChatFromMessageTab(me: Long, peer: Long): Pair<MainActivity, ChatActivity> {
    val main = launchMain()
    // put in after the app's start, which empties the IM store
    IMServer.deliverText(peer, me, "hello")
    Sly.postMessage(MainTabSelectEvent("im"))
    val sessionRow = { main.findViewById<RecyclerView>(R.id.rv_all_session)?.let { rowWithText(it, "hello") } }
    assertTrue(idleUntil { sessionRow() != null })
    idleUntil(5)
    sessionRow()!!.performClick()
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(ChatActivity::class.java.name, intent.component!!.className)
    assertEquals(peer, intent.getLongExtra("sessionUid", 0))
    val chat = buildTracked(ChatActivity::class.java, intent).setup().get()
    assertTrue(idleUntil { chat.findViewById<RecyclerView>(R.id.rv_chat)?.let { rowWithText(it, "hello") } != null })
    return main to chat
}

/** [uid] logging in on another device: the backend replacement kicks the app's session of the same uid. */
fun bindOtherDevice(uid: Long) {
    val device = object : Backend.Session {
        override val uid = uid
        override fun kick(reason: Int, info: String) {}
        override fun unicast(serverName: String, funcName: String, data: ByteArray) {}
        override fun broadcast(groupType: Long, groupId: Long, serverName: String, funcName: String, data: ByteArray) {}
        override fun broadcast(group: String, serverName: String, funcName: String, data: ByteArray) {}
    }
    Backend.connect(device)
    Backend.bind(device, uid, byteArrayOf(1))
}

/** Ends the call a test left: the room is left and the call page closed, so a later call is not refused. */
fun endCall() {
    VideoChatManager.getInstance().stopLive2()
    ServiceHub.getInstance().setRoomFrom(0)
    VideoChatActivity.finishPage()
}

private val builtActivities = mutableListOf<ActivityController<out Activity>>()
private var builtFor: Application? = null

/**
 * Robolectric.buildActivity, keeping the controller: the first build of the next test destroys the
 * activities of the last one, so that their observers of the app's shared data stay out of it.
 */
fun <T : Activity> buildTracked(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
    val app = RuntimeEnvironment.getApplication()
    if (builtFor !== app) {
        builtActivities.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        builtActivities.clear()
        builtFor = app
    }
    return Robolectric.buildActivity(cls, intent).also { builtActivities += it }
}
