/*
 * Verifies that each kick-out reason reopens LoginActivity with a CommonDialog showing the
 * matching message. One test causes a real kick-out by binding another device to the logged-in
 * uid. The others start the login page directly, by kick-out type or through a urigo route. In
 * every case the started intent is taken from the application shadow and built into a live
 * activity. dialogText then waits for the dialog fragment and reads its content text.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.buildTracked
import android.widget.TextView
import com.dorvarex.girgir.bindOtherDevice
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.login.activity.LoginActivity
import com.jxenternet.honeylove.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthHelper
import net.urigo.runtime.UriNavigator
import org.junit.Assert.assertTrue

/** Kick-outs in the running app: the login page reopens with the dialog of the kick-out's kind. */
@RunWith(RobolectricTestRunner::class)
class KickOutTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun dialogText(login: LoginActivity): String? {
        // The dialog is added as a fragment after setup, so it may not exist yet when the activity
        // is built.
        idleUntil { login.supportFragmentManager.fragments.any { it is CommonDialog } }
        // first() throws if the wait ended without any dialog.
        val dialog = login.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().first()
        // Reads from the dialog's window and gives null if that window or tv_content is missing.
        return dialog.dialog?.findViewById<TextView>(R.id.tv_content)?.text?.toString()
    }

    @Test
    fun loginElsewhereKicksOutToLoginWithMultiLoginDialog() {
        val phone = "13700000000"
        logInWithSmsCode(phone)
        // Clears intents started by the login itself, so the next one comes from the kick-out.
        shadowOf(app).clearNextStartedActivities()

        // Binding another device to the current uid is what triggers the multi-login kick-out.
        bindOtherDevice(AuthHelper.getUid())
        // peek leaves the intent queued for the nextStartedActivity call below.
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The kick-out also ends the session, not only the screen.
        assertFalse(AuthHelper.isLogin())
        val login = buildTracked(LoginActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.login_kick_out_multi_login_msg), dialogText(login))
    }

    @Test
    fun bannedAndCancelledAccountsGetTheirOwnDialogs() {
        // Started by kick-out type alone, without any earlier login.
        LoginActivity.startWithKickOutType(null, true, ILoginService.KickOutType.Prohibition, false)
        val banned = buildTracked(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.login_kick_out_prohibition_msg), dialogText(banned))

        // The cancel message formats the uid stored under this key, so 42 appears as "42" in the
        // expected text.
        tv.athena.util.pref.CommonPref.instance()!!.putLong("account_cancel_login_uid", 42L)
        LoginActivity.startWithKickOutType(null, true, ILoginService.KickOutType.AccountCancel, false)
        val cancelled = buildTracked(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.kick_out_account_cancel_msg, "42"), dialogText(cancelled))
    }

    @Test
    fun loginRouteOpensTheLoginPageWithTheResetPasswordDialog() {
        shadowOf(app).clearNextStartedActivities()
        // The route carries kickOutType=5 in its query, and the dialog expected for it shows the
        // dialog_tips text.
        assertTrue(UriNavigator.navigate("urigo://login/startlogin?hideBackPress=true&kickOutType=5&isShowPrivacy=false", app))
        val login = buildTracked(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.dialog_tips), dialogText(login))
    }
}
