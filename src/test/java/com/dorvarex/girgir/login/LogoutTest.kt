/*
 * Logs in on the login page's phone form, first with a wrong code whose message must appear, then
 * with the sent code. It then logs out from the settings page and starts SplashActivity as a
 * launcher tap would. That start must lead back to the login page with the phone filled in. setUp
 * leaves the app logged out, with privacy agreed and phone-state permission granted. phonePage
 * idles, taps tv_phone to switch to the phone form and returns the same activity. The settings
 * page is read by child index: the version text first, the logout button second.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.awaitLaunchTasks
import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dorvarex.girgir.SplashActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.personal.activity.SettingActivity
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.impl.AuthImpl

/** Phone-page login (a wrong code refused with its text), then logout from the settings: the next start goes to the login page, which remembers the phone. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        awaitLaunchTasks()
        AuthImpl.logout()
        Backend.reset()
        PrivacyDialog.isAgreePrivacy = true
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    private fun phonePage(login: LoginActivity): LoginActivity {
        // Idles briefly before switching, and longer after the tap so the phone form settles.
        idleUntil(6)
        login.findViewById<View>(R.id.tv_phone).performClick()
        idleUntil(40)
        return login
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test
    fun logoutEndsTheLoginAndTheNextStartOffersLoginWithTheLastPhone() {
        val phone = "13300000000"
        val login = phonePage(buildTracked(LoginActivity::class.java).setup().get())
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.tv_get_code).performClick()
        idleUntil { AuthCore.sentCode(phone) != null }
        val code = AuthCore.sentCode(phone)!!
        // Picks a code that cannot match: "654321" when the sent code is "123456", "123456"
        // otherwise.
        login.findViewById<EditText>(R.id.et_code).setText(if (code == "123456") "654321" else "123456")
        login.findViewById<View>(R.id.tv_login).performClick()
        val wrong = app.getString(R.string.login_snackbar_code_wrong)
        // The wrong-code text must become visible somewhere in the container.
        assertTrue(idleUntil { texts(login.findViewById(R.id.container)).contains(wrong) })
        login.findViewById<EditText>(R.id.et_code).setText(code)
        login.findViewById<View>(R.id.tv_login).performClick()
        // The result of this wait is not asserted; the uid check below confirms the login.
        idleUntil { login.isFinishing }
        assertEquals(AuthCore.uidOf(phone), AuthHelper.getUid())

        val settings = buildTracked(SettingActivity::class.java).setup().get()
        // The first child of the content view is the settings page's root.
        val page = settings.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The version line is expected to read the string formatted with "1.5.2".
        assertEquals(app.getString(R.string.personal_version, "1.5.2"), (page.getChildAt(0) as TextView).text.toString())
        // Cleared so the next started activity is the one caused by logging out.
        shadowOf(app).clearNextStartedActivities()
        (page.getChildAt(1) as Button).performClick()
        idleUntil(40)
        assertTrue(settings.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(AuthHelper.isLogin())
        // The login record is gone, yet the phone still appears on the next login page.
        assertNull(AuthImpl.getLoginRecord())

        shadowOf(app).clearNextStartedActivities()
        // A main/launcher intent, so the splash handles it like a tap on the app icon.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val splash = buildTracked(SplashActivity::class.java, launch).setup().get()
        // The splash may start its next activity only after posted work runs.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login page is built from the splash's own intent, then switched to its phone form.
        val again = phonePage(buildTracked(LoginActivity::class.java, next).setup().get())
        assertEquals(phone, again.findViewById<EditText>(R.id.et_phone).text.toString())
    }
}
