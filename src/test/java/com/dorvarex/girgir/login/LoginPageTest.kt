/*
 * Exercises LoginActivity after setUp leaves the app logged out, with a reset backend, privacy
 * agreed and phone-state permission granted. Pages are opened through open(). It builds the page,
 * lets 100 ms of main-looper time pass and clears the started-activity queue, so later checks see
 * only intents caused by the test. texts() collects the visible text of a view tree, which lets
 * tests find messages shown in the container. The tests cover password login after a code-based
 * registration, the WeChat button with and without the package installed, the agreement links, and
 * the offline tip following connectivity changes.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.awaitLaunchTasks
import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.url.api.IUrlProviderService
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.IUserInfoCallBack
import tv.athena.auth.impl.AuthImpl
import tv.athena.core.axis.Axis
import java.util.concurrent.TimeUnit

/** The login page with privacy agreed: password login, third-party buttons, agreement links, last-login tip, offline tip. */
@RunWith(RobolectricTestRunner::class)
class LoginPageTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The launch tasks are awaited first, so the resets below come after them.
        awaitLaunchTasks()
        AuthImpl.logout()
        Backend.reset()
        PrivacyDialog.isAgreePrivacy = true
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Returns the controller rather than the activity, so tests can reach both the lifecycle and
     * the page.
     */
    private fun open(): ActivityController<LoginActivity> =
        buildTracked(LoginActivity::class.java).setup().also {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            shadowOf(app).clearNextStartedActivities()
        }

    /**
     * Any hidden view cuts off its whole subtree. For example, a container holding a visible
     * TextView "A" and an invisible group holding "B" yields ["A"]. EditTexts count as TextViews,
     * so typed text is included.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test
    fun passwordLoginGoesHomeAndTheNextPageRemembersAccountAndLastLoginWay() {
        val phone = "13500000001"
        // Requested only so that AuthCore records a code for the phone; the result is ignored.
        LoginViewModel().requestSmsCode(phone) {}
        idleUntil { AuthCore.sentCode(phone) != null }
        var registered = false
        // Registers with password "pw-123", which gives the later password login an account to
        // match.
        AuthImpl.registerByVerifyCode(phone, AuthCore.sentCode(phone)!!, "pw-123", object : IUserInfoCallBack {
            override fun onSuccess(requestId: Int, uid: Long, isNewUser: Boolean) { registered = true }
            override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String) {}
        })
        // Idles a fixed count, then checks that the success callback ran.
        idleUntil(40)
        assertTrue(registered)

        val login = open().get()
        // Switches the page to its password form before the fields are filled.
        login.findViewById<View>(R.id.img_password).performClick()
        idleUntil(40)
        login.findViewById<EditText>(R.id.et_account).setText(phone)
        login.findViewById<EditText>(R.id.et_password).setText("pw-123")
        login.findViewById<View>(R.id.tv_login).performClick()
        // Gets a larger idle budget than the other waits in this test.
        assertTrue(idleUntil(300) { login.isFinishing })
        assertEquals(AuthCore.uidOf(phone), AuthHelper.getUid())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        val again = open().get()
        // The reopened page shows one last-login tip, and its password form comes back with the
        // phone filled in.
        assertEquals(1, again.findViewById<ViewGroup>(R.id.last_login_tip_holder2).childCount)
        again.findViewById<View>(R.id.img_password).performClick()
        idleUntil(40)
        assertEquals(phone, again.findViewById<EditText>(R.id.et_account).text.toString())
    }

    @Test
    fun weChatButtonToastsUntilInstalledThenLoginFailsWithNotice() {
        val page = open()
        val wechat = page.get().findViewById<View>(R.id.img_wechat)
        // Advances the clock 600 ms before each tap on the button.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        wechat.performClick()
        idleUntil(40)
        assertEquals(app.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast())

        // Installing a package under this name makes the button go past the not-installed toast.
        // The login then fails here, with both a toast and a message in the container.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        wechat.performClick()
        idleUntil(40)
        assertEquals(app.getString(R.string.oneky_fail_hint), ShadowToast.getTextOfLatestToast())
        assertTrue(texts(page.get().findViewById(R.id.container)).contains(app.getString(R.string.login_snackbar_fail)))
    }

    @Test
    fun agreementLinksOpenTheUserAgreementAndPrivacyPolicy() {
        val login = open().get()
        val policy = login.findViewById<TextView>(R.id.tv_privacy_policy)
        val text = policy.text as Spanned
        // Each span is clicked in turn and the intent it started is read right away. The list
        // therefore follows the order of the spans in the text, with the user agreement expected
        // first.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            it.onClick(policy)
            // Null when a span starts nothing, which makes the list comparison fail.
            shadowOf(app).nextStartedActivity?.getStringExtra("url")
        }
        val urls = Axis.getService(IUrlProviderService::class.java)!!
        assertEquals(listOf(urls.getUserAgreement(), urls.getPrivacyPolicyUrl()), opened)
    }

    @Test
    fun offlineTipShowsWithoutNetworkAndGoesOnReconnect() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Set before the page opens, so the page starts out offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val login = open().get()
        val offline = app.getString(R.string.login_snackbar_no_network)
        assertTrue(texts(login.findViewById(R.id.container)).contains(offline))

        // Describes a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true))
        // Changing the shadow alone does not notify receivers; the broadcast is what lets the page
        // drop the tip.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idleUntil(40)
        assertTrue(!texts(login.findViewById(R.id.container)).contains(offline))
    }
}
