/*
 * Covers one-key login and binding through JVerificationInterface. setUp logs out, resets the
 * backend, agrees privacy and grants phone-state permission. The login test opens the page, idles,
 * then pauses and resumes it. The page then finishes logged in and starts MainActivity. The bind
 * test logs in by SMS code and calls oneKeyBind. It then inspects the custom views placed in
 * JVerificationInterface.uiConfig: the last one holds the title, and the first one's click handler
 * opens the bind web page.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.login.util.LoginUrlProvider
import com.yy.platform.baseservice.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.impl.AuthImpl
import tv.athena.core.axis.Axis

/** One-key (carrier token) login on the login page and one-key phone binding, through the JVerify stand-in. */
@RunWith(RobolectricTestRunner::class)
class OneKeyTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AuthImpl.logout()
        Backend.reset()
        PrivacyDialog.isAgreePrivacy = true
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    @Test
    fun carrierTokenLogsInWhenTheLoginPageComesBack() {
        // The controller is kept so the page can be paused and resumed below.
        val page = buildTracked(LoginActivity::class.java).setup()
        idleUntil(40)
        // Cleared so the next started activity read at the end comes from the login.
        shadowOf(app).clearNextStartedActivities()
        // The token login happens once the page comes back after the pause.
        page.pause().resume()
        idleUntil { page.get().isFinishing }
        assertTrue(AuthHelper.isLogin())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun oneKeyBindBindsTheCarrierNumberAndOtherWayFallsBackToTheBindPage() {
        val phone = "13400000000"
        logInWithSmsCode(phone)

        val host = buildTracked(FragmentActivity::class.java).setup().get()
        val account = Axis.getService(IAccountService::class.java)!!
        // Request code 1, which must come back at the end of the fallback URL.
        account.oneKeyBind(host, 1)
        // Each entry destructures into a view, a second part that is not used here, and a click
        // listener.
        val dialog = JVerificationInterface.uiConfig!!.customViews
        assertEquals(app.getString(R.string.one_key_bind_title_broad_cast), (dialog.last().first as TextView).text)
        val success = app.getString(R.string.login_bind_phone_success_toast)
        // The success toast arrives later, so the wait is followed by an explicit check.
        idleUntil { ShadowToast.getTextOfLatestToast() == success }
        assertEquals(success, ShadowToast.getTextOfLatestToast())

        shadowOf(app).clearNextStartedActivities()
        // Calls the first view's listener directly with the host; !! fails if it has none.
        dialog.first().let { (view, _, click) -> click!!.onClicked(host, view) }
        val url = shadowOf(app).nextStartedActivity.getStringExtra("url")!!
        // The URL is passed as the failure message. It must start with the bind page address and
        // end with the request code given to oneKeyBind.
        assertTrue(url, url.startsWith(LoginUrlProvider.getBindPhoneUrl()) && url.endsWith("requestCode=1"))
    }
}
