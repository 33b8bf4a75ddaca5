package com.dorvarex.girgir

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.video.videochat.VideoChatActivity
import com.dorvarex.girgir.video.videochat.manager.VideoChatManager
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

// Steps shared by the tests that run the real app.

/** Idles the main looper 100 ms at a time (at least once), letting real time pass too, until [done] holds or [steps] ran out. */
fun idleUntil(steps: Int = 100, done: () -> Boolean = { false }): Boolean {
    repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        if (done()) return true
        Thread.sleep(50)
    }
    return done()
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
