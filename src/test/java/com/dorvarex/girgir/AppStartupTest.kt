/*
 * Runs the real application start under Robolectric and checks what it does. Launch-task
 * completion is read back from the "GirGirApplication" log lines in the order they were written.
 * The splash tests launch SplashActivity as the launcher would, idle until it finishes, and check
 * which activity it started, depending on whether a login record exists.
 */
package com.dorvarex.girgir

import android.content.Intent
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.launchtasks.tasks.FeedbackWebViewLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.LoginLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.MainLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.SyncMainLaunchTask
import com.dorvarex.girgir.launchtasks.tasks.UserImLaunchTask
import com.dorvarex.girgir.login.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.athena.auth.impl.AuthImpl

/** The app as Android starts it: GirGirApplication from the manifest, its launch tasks, then the splash route. */
@RunWith(RobolectricTestRunner::class)
class AppStartupTest {

    /**
     * Turns each "async project X finished." line into X, keeping log order, so list positions
     * show the order of completion.
     */
    private fun finishedTasks() = ShadowLog.getLogsForTag("GirGirApplication").map { it.msg }
        .filter { it.startsWith("async project ") && it.endsWith(" finished.") }
        .map { it.removePrefix("async project ").removeSuffix(" finished.") }

    @Test
    fun everyLaunchTaskFinishesInDependencyOrder() {
        awaitLaunchTasks()
        val order = finishedTasks()
        // The set check makes sure all five tasks are present, so none of the indexOf calls below
        // can return -1.
        assertEquals(setOf(SyncMainLaunchTask.TASK_NAME, MainLaunchTask.TASK_NAME, LoginLaunchTask.TASK_NAME,
            FeedbackWebViewLaunchTask.TASK_NAME, UserImLaunchTask.TASK_NAME), order.toSet())
        // Only these three orderings are required; the other tasks may finish in any order
        // relative to each other.
        assertTrue(order.indexOf(SyncMainLaunchTask.TASK_NAME) < order.indexOf(MainLaunchTask.TASK_NAME))
        assertTrue(order.indexOf(SyncMainLaunchTask.TASK_NAME) < order.indexOf(LoginLaunchTask.TASK_NAME))
        assertTrue(order.indexOf(MainLaunchTask.TASK_NAME) < order.indexOf(FeedbackWebViewLaunchTask.TASK_NAME))
    }

    private fun launchSplash(): SplashActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        val splash = buildTracked(SplashActivity::class.java, intent).setup().get()
        // Splash routes and then finishes itself, so being finished means its next activity has
        // already been started.
        idleUntil { splash.isFinishing }
        return splash
    }

    @Test
    fun loggedOutSplashOpensLogin() {
        // Clears the stored record, because an earlier test in the same process may have left a
        // login behind.
        AuthImpl.logout()
        val splash = launchSplash()
        assertTrue(splash.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun loggedInSplashOpensMainScreen() {
        val phone = "13900000000"
        // Leaves a stored login record, which is what sends the splash to the main screen instead
        // of the login page.
        logInWithSmsCode(phone)

        val splash = launchSplash()
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
