/*
 * Checks that each account-service page method starts a web page carrying the expected "url" extra
 * and returns true. The unbind page follows its preference switch, and the bind page is refused
 * when there is no network. After each call, opened() drains the main looper and pops the next
 * started intent. Each assertion therefore consumes one intent, and a refused call reads null.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.buildTracked
import android.net.ConnectivityManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.login.util.LoginUrlProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import tv.athena.util.pref.Pref

/** The account service's web pages: bind phone, unbind third party (behind its switch), find and change password. */
@RunWith(RobolectricTestRunner::class)
class AccountServiceTest {

    /**
     * A getter, so every use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns null when no activity was started, which the refusal checks rely on.
     */
    private fun opened(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity?.getStringExtra("url")
    }

    @Test
    fun accountPagesOpenInTheWebViewOnlineAndUnbindOnlyWithItsSwitch() {
        val host = buildTracked(FragmentActivity::class.java).setup().get()
        val account = Axis.getService(IAccountService::class.java)!!
        // Drops intents started while the host was set up, so the first opened() sees only the
        // bind page.
        shadowOf(app).clearNextStartedActivities()

        assertTrue(account.toBindPhonePage(host, 2))
        // The request code is appended as a query parameter, for example 2 gives "?requestCode=2".
        assertEquals(LoginUrlProvider.getBindPhoneUrl() + "?requestCode=2", opened())
        assertTrue(account.toFindPasswordWebView(host))
        assertEquals(LoginUrlProvider.getFindPasswordUrl(), opened())
        assertTrue(account.toChangePasswordPage(host))
        assertEquals(LoginUrlProvider.getChangePasswordUrl(), opened())

        // The build is debuggable, so the WeChat unbind page follows its switch.
        Pref.instance()!!.putBoolean("THIRD_PART_CANCEL_SWITCH", false)
        // With the switch off, the call returns false and starts nothing.
        assertFalse(account.toThirdPartUnBindPage(host, "wechat"))
        assertNull(opened())
        Pref.instance()!!.putBoolean("THIRD_PART_CANCEL_SWITCH", true)
        assertTrue(account.toThirdPartUnBindPage(host, "wechat"))
        assertEquals(LoginUrlProvider.getThirdPartUnBindUrl() + "?channel=wechat", opened())

        // A null active network makes the service see the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(account.toBindPhonePage(host, 2))
        assertNull(opened())
        // Besides returning false, the refusal shows the network tip as a toast.
        assertEquals(app.getString(R.string.str_network_not_capable_error_tip), ShadowToast.getTextOfLatestToast())
    }
}
