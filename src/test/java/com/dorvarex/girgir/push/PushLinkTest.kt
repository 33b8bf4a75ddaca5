/*
 * Drives the push service through the Axis registry: init, an SMS login, then a wait until the
 * push SDK's TokenStore holds the logged-in uid as its bound account. A push payload whose
 * skiplink names a girgir link starts SplashActivity carrying that link, and building the splash
 * leads on to WebViewActivity with the decoded page URL. Logging out returns the bound account to
 * 0. The second test checks that a link no route handles starts no activity.
 */
package com.dorvarex.girgir.push

import com.dorvarex.girgir.buildTracked
import android.Manifest
import com.dorvarex.girgir.SplashActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.webview.impl.WebViewActivity
import com.yy.platform.baseservice.backend.Backend
import com.yy.pushsvc.model.TokenStore
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.api.UserAuthPart
import tv.athena.auth.impl.AuthImpl
import tv.athena.core.axis.Axis

/** Push token bound to the account on login and unbound on logout; a tapped push opens the splash route, which opens the page its link names. */
@RunWith(RobolectricTestRunner::class)
class PushLinkTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test begins with no session and a reset backend, so the binding awaited below can
        // only come from this test's own login.
        AuthImpl.logout()
        Backend.reset()
        PrivacyDialog.isAgreePrivacy = true
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    @Test
    fun loginBindsTheTokenAndATappedPushOpensItsPageThroughTheSplash() {
        // The start's SyncMainLaunchTask inits push once privacy is agreed (set above).
        Axis.getService(IPushService::class.java)!!.init(app, 0)
        logInWithSmsCode("13300000071")
        val uid = AuthHelper.getUid()
        assertTrue(idleUntil { TokenStore.getInstance().bindAccount == uid })

        val page = "http://web.example/topic?id=7"
        // The page is URL-encoded into the url query parameter, and the WebViewActivity check
        // compares against the raw page, so the route has to decode it.
        val link = "girgir://web/h5?url=" + URLEncoder.encode(page, "UTF-8")
        // Clears earlier starts so that nextStartedActivity returns the one the push handler
        // starts.
        shadowOf(app).clearNextStartedActivities()
        Axis.getService(IPushService::class.java)!!.handlePushMessage("{\"skiplink\":\"$link\"}")
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals(link, splash.getStringExtra("extra_uri"))

        buildTracked(SplashActivity::class.java, splash).setup()
        assertTrue(idleUntil {
            generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.component?.className == WebViewActivity::class.java.name && it.getStringExtra("url") == page }
        })

        UserAuthPart.logout()
        // Once nothing is bound, TokenStore reports 0L as the bound account.
        assertTrue(idleUntil { TokenStore.getInstance().bindAccount == 0L })
    }

    @Test
    fun anUnknownLinkOpensNothing() {
        shadowOf(app).clearNextStartedActivities()
        Axis.getService(IUriService::class.java)!!.handlerUri("girgir://nowhere/page?id=1")
        // Lets queued work run for a fixed amount before the null check, so a route that started
        // an activity late would still be caught.
        idleUntil(5)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
