package com.dorvarex.girgir.login

import android.os.Looper
import android.widget.TextView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.jxenternet.honeylove.R
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.athena.auth.api.AuthHelper
import net.urigo.runtime.UriNavigator
import org.junit.Assert.assertTrue
import java.util.concurrent.TimeUnit

/** Kick-outs in the running app: the login page reopens with the dialog of the kick-out's kind. */
@RunWith(RobolectricTestRunner::class)
class KickOutTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idleUntil(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(50)
        }
    }

    private fun dialogText(login: LoginActivity): String? {
        idleUntil { login.supportFragmentManager.fragments.any { it is CommonDialog } }
        val dialog = login.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().first()
        return dialog.dialog?.findViewById<TextView>(R.id.tv_content)?.text?.toString()
    }

    @Test
    fun loginElsewhereKicksOutToLoginWithMultiLoginDialog() {
        val phone = "13700000000"
        val vm = LoginViewModel()
        vm.onPrivacyAgreed()
        vm.requestSmsCode(phone) {}
        idleUntil { AuthCore.sentCode(phone) != null }
        vm.loginWithSmsCode(phone, AuthCore.sentCode(phone)!!, 86)
        idleUntil { ShadowLog.getLogs().any { it.msg.startsWith("service bound for uid=") } }
        shadowOf(app).clearNextStartedActivities()

        val otherDevice = object : Backend.Session {
            override val uid = AuthHelper.getUid()
            override fun kick(reason: Int, info: String) {}
            override fun unicast(serverName: String, funcName: String, data: ByteArray) {}
            override fun broadcast(groupType: Long, groupId: Long, serverName: String, funcName: String, data: ByteArray) {}
            override fun broadcast(group: String, serverName: String, funcName: String, data: ByteArray) {}
        }
        Backend.connect(otherDevice)
        Backend.bind(otherDevice, otherDevice.uid, byteArrayOf(1))
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertFalse(AuthHelper.isLogin())
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.login_kick_out_multi_login_msg), dialogText(login))
    }

    @Test
    fun bannedAndCancelledAccountsGetTheirOwnDialogs() {
        LoginActivity.startWithKickOutType(null, true, ILoginService.KickOutType.Prohibition, false)
        val banned = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.login_kick_out_prohibition_msg), dialogText(banned))

        tv.athena.util.pref.CommonPref.instance()!!.putLong("account_cancel_login_uid", 42L)
        LoginActivity.startWithKickOutType(null, true, ILoginService.KickOutType.AccountCancel, false)
        val cancelled = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.kick_out_account_cancel_msg, "42"), dialogText(cancelled))
    }

    @Test
    fun loginRouteOpensTheLoginPageWithTheResetPasswordDialog() {
        shadowOf(app).clearNextStartedActivities()
        assertTrue(UriNavigator.navigate("urigo://login/startlogin?hideBackPress=true&kickOutType=5&isShowPrivacy=false", app))
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.dialog_tips), dialogText(login))
    }
}
