/*
 * Checks the URLs ApiUrls builds for each server environment. Each test writes the "env" value to
 * the "env_setting" preferences, or clears them, and then calls EnvManager.initEnv so the builders
 * read that environment. The plain Application from @Config keeps the app's own start from
 * running, so only the environment set here counts.
 */
package com.dorvarex.girgir.commonresource

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.dorvarex.girgir.commonresource.bean.ApiUrls
import com.dorvarex.girgir.framework.setting.EnvManager
import com.dorvarex.girgir.framework.util.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** URL builders per server environment, the env read at start as SyncMainLaunchTask does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiUrlsTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so the app context is set before startWithEnv and EnvManager use it.
     */
    @Before
    fun setUp() = AppContextHolder.init(app)

    /**
     * A null value clears the whole file to test the default environment; commit is synchronous,
     * so initEnv reads the new value.
     */
    private fun startWithEnv(value: Int?) {
        val prefs = app.getSharedPreferences("env_setting", Context.MODE_PRIVATE).edit()
        (if (value == null) prefs.clear() else prefs.putInt("env", value)).commit()
        EnvManager.initEnv()
    }

    @Test
    fun productUsesProductionHostsWithoutTestFlag() {
        startWithEnv(null)
        assertEquals("https://m.service.example/v2/invite", ApiUrls.getInviteUrl())
        assertEquals("https://os-lgn.service.example/lgn/open/otp.do", ApiUrls.getOtpUrl())
        assertFalse(ApiUrls.getTopicUrl().endsWith("&env=test"))
        assertTrue(ApiUrls.getTopicSearchUserUrl(123).contains("searchUserId=123&d=&t="))
    }

    @Test
    fun devUsesTestHostsButProductionLoginHost() {
        startWithEnv(2)
        assertEquals("https://m-test.service.example/v2/invite", ApiUrls.getInviteUrl())
        assertEquals("https://turnover-cn-test.service.example/comm/getSpAmount", ApiUrls.getSpAmountUrl())
        assertEquals("https://os-lgn.service.example/lgn/open/otp.do", ApiUrls.getOtpUrl())
        assertTrue(ApiUrls.getTopicUrl().endsWith("&env=test"))
    }

    @Test
    fun testEnvUsesTestLoginHost() {
        startWithEnv(1)
        assertEquals("https://os-lgn-test.service.example/lgn/open/otp.do", ApiUrls.getOtpUrl())
    }
}
