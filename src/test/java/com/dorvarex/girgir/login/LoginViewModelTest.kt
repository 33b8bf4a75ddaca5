/*
 * Tests phone and SMS-code login on LoginViewModel alone. Config replaces the app's Application
 * class with a plain one, so setUp wires the context holders, resources and RPC service by hand,
 * then resets the backend and auth state. The test agrees privacy, requests a code, tries a wrong
 * code and then the sent one. It idles the main looper after each call, because results arrive
 * through posted work.
 */
package com.dorvarex.girgir.login

import android.app.Application
import android.os.Looper
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ResUtil
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.service.IRPCService
import com.yy.platform.baseservice.backend.Backend
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.auth.api.AuthHelper
import tv.athena.auth.impl.AuthImpl
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/** Phone + SMS code login on the login page's view model, through the auth SDK set up after privacy consent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginViewModelTest {

    @Before
    fun setUp() {
        // Without the app's own Application class, these holders are never set, so they are filled
        // here.
        val app: Application = RuntimeEnvironment.getApplication()
        RuntimeInfo.sAppContext = app
        AppContextHolder.init(app)
        ResUtil.init(app)
        Backend.reset()
        AuthImpl.logout()
        // !! fails the setup if no RPC service is registered.
        Axis.getService(IRPCService::class.java)!!.initService()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun smsCodeLoginWithSentCodeSucceedsWrongCodeFails() {
        val phone = "13800000000"
        val vm = LoginViewModel()
        vm.onPrivacyAgreed()
        idle()

        var sent = false
        vm.requestSmsCode(phone) { sent = it }
        idle()
        assertTrue(sent)
        val code = AuthCore.sentCode(phone)!!

        // The wrong code is the sent one reversed plus "9", for example "123456" becomes
        // "6543219". Being one digit longer, it can never equal the sent code.
        vm.loginWithSmsCode(phone, code.reversed() + "9", 86)
        idle()
        assertNotNull(vm.authFail().value)
        assertFalse(AuthHelper.isLogin())

        vm.loginWithSmsCode(phone, code, 86)
        idle()
        // Either outcome counts as success, as long as the session below is logged in under the
        // phone's uid.
        assertTrue(vm.loginSuccess().value == true || vm.needConfirmInfo().value == true)
        assertTrue(AuthHelper.isLogin())
        assertEquals(AuthCore.uidOf(phone), AuthHelper.getUid())
    }
}
