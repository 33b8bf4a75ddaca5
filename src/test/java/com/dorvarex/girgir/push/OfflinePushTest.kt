package com.dorvarex.girgir.push

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.dorvarex.girgir.SplashActivity
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.logInWithSmsCode
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.push.api.IPushService
import com.dorvarex.girgir.webview.impl.WebViewActivity
import com.yy.platform.baseservice.backend.Backend
import com.yy.pushsvc.model.TokenStore
import com.yy.pushsvc.server.PushServer
import com.yy.pushsvc.services.outline.FetchOutlineMsgLocalService
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.impl.AuthImpl
import tv.athena.core.axis.Axis

/**
 * Offline push: what the push server keeps for the account is fetched by the push SDK's poller and shown as a
 * notification, whose tap opens its link through the splash. The push start (with the real Umeng SDK's set-up and
 * registration) and the fetch open no connection: every URL or socket connection asks the default ProxySelector first.
 * The push SDK starts once per process, so this test has its own sandbox (its own config) and so its own start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.dorvarex.girgir.GirGirApplication", "com.yy.pushsvc.YYPush"])
class OfflinePushTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val defaultProxies = ProxySelector.getDefault()
    private val connections = CopyOnWriteArrayList<URI>()

    @Before
    fun setUp() {
        AuthImpl.logout()
        Backend.reset()
        PrivacyDialog.isAgreePrivacy = true
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Services the app binds are created and bound as on a device.
        System.setProperty("robolectric.bindRealServices", "true")
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> = listOf(Proxy.NO_PROXY).also { connections += uri }
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.bindRealServices")
        ProxySelector.setDefault(defaultProxies)
    }

    @Test
    fun messagesKeptForAUserWhoLogsInAfterTheStartAreShownAndOpenTheirLinksWhenTapped() {
        // The start's push init (SyncMainLaunchTask, privacy agreed, with the icon it passes) before anyone logs in.
        Axis.getService(IPushService::class.java)!!.init(app, 2131492867)
        // The push SDK started its offline-message client; Android runs it.
        var start: Intent? = null
        assertTrue(idleUntil {
            start = generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == FetchOutlineMsgLocalService::class.java.name }
            start != null
        })
        Robolectric.buildService(FetchOutlineMsgLocalService::class.java, start).create().startCommand(0, 1)

        logInWithSmsCode("13300000072")
        val uid = AuthHelper.getUid()
        assertTrue(idleUntil { TokenStore.getInstance().bindAccount == uid })
        val pages = listOf("http://web.example/topic?id=8", "http://web.example/topic?id=9")
        val msgIds = pages.mapIndexed { i, page ->
            PushServer.putOffline(uid, "New visitor $i", "Someone looked at your profile", "girgir://web/h5?url=" + URLEncoder.encode(page, "UTF-8"))
        }

        // The poller asks first 5 minutes after it starts.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue((1..10).any {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES)
            Thread.sleep(200)
            msgIds.all { notifications.getNotification(it.toInt()) != null }
        })
        assertEquals(emptyList<URI>(), connections.toList())
        msgIds.forEachIndexed { i, msgId ->
            val notification = notifications.getNotification(msgId.toInt())
            assertEquals("New visitor $i", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            shadowOf(app).clearNextStartedActivities()
            val tap = shadowOf(notification.contentIntent).savedIntent
            assertEquals(SplashActivity::class.java.name, tap.component!!.className)
            buildTracked(SplashActivity::class.java, tap).setup()
            assertTrue(idleUntil {
                generateSequence { shadowOf(app).nextStartedActivity }
                    .any { it.component?.className == WebViewActivity::class.java.name && it.getStringExtra("url") == pages[i] }
            })
        }
    }
}
