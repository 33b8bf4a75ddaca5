/*
 * Checks the login page's privacy consent under Robolectric: each test builds LoginActivity, runs
 * the main looper until a PrivacyDialog is showing, then clicks either its confirm view or its
 * cancel view. PrivacyDialog.isAgreePrivacy is static, so setUp clears it before every test;
 * otherwise an agreement from one test would carry into the next.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.jxenternet.honeylove.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** The login page asks for the privacy agreement: agreeing ticks the EULA box, declining keeps asking. */
@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {

    @Before
    fun setUp() {
        PrivacyDialog.isAgreePrivacy = false
        // Grants READ_PHONE_STATE to the application before any activity starts, so every check
        // for that permission during login finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Moves the main looper clock forward by ms and runs every task that falls due, delayed posts
     * included.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    private fun openLogin(): Pair<LoginActivity, Dialog> {
        val login = buildTracked(LoginActivity::class.java).setup().get()
        // 1.5 s of looper time lets a delayed showing of the dialog run before the test looks for
        // it.
        idle(1500)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyDialog && dialog.isShowing)
        return login to dialog
    }

    /**
     * The EULA box is an ImageView, and its selected state is what counts as ticked.
     */
    private fun eulaTicked(login: LoginActivity) = login.findViewById<ImageView>(R.id.cb_eula).isSelected

    @Test
    fun agreeingTicksTheEulaBox() {
        val (login, dialog) = openLogin()
        assertFalse(eulaTicked(login))
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        idle(500)
        assertTrue(PrivacyDialog.isAgreePrivacy)
        assertTrue(eulaTicked(login))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun decliningShowsTheBlockingDialogAndPhoneLoginWaits() {
        val (login, dialog) = openLogin()
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        idle(500)
        // After declining, the latest dialog must be a new instance and must be showing.
        val blocking = ShadowDialog.getLatestDialog()
        assertNotSame(dialog, blocking)
        assertTrue(blocking.isShowing)
        assertFalse(PrivacyDialog.isAgreePrivacy)

        login.findViewById<View>(R.id.tv_phone).performClick()
        idle(500)
        // No fragment with this tag may have been added while consent is still missing.
        assertTrue(login.supportFragmentManager.findFragmentByTag("login_phone_fragment") == null)
    }
}
