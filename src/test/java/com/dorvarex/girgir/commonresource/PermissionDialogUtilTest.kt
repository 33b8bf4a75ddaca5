/*
 * Drives PermissionDialogUtil.checkPermission with a callback registered per activity and records
 * each outcome as a string in results, so a test can assert the exact order of success, cancel and
 * never-ask-again. Granted state comes from the Robolectric application shadow, and an accepted
 * explain prompt is a CommonPref boolean keyed by "hasAcceptDialog" plus the permission name. The
 * tests cover an immediate success, a partial grant that requests only the missing permission, and
 * a denial delivered to the hidden request fragment.
 */
package com.dorvarex.girgir.commonresource

import com.dorvarex.girgir.buildTracked
import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ResUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo
import tv.athena.util.pref.CommonPref

/** The permission-explain flow (config switch off): the system request goes out and marks the prompt accepted; granted and accepted succeeds at once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionDialogUtilTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Shared with the callback; JUnit makes a new test instance per test, so the list starts empty
     * in each one.
     */
    private val results = mutableListOf<String>()
    private val callback = object : PermissionDialogUtil.Callback {
        override fun onSuccess() { results += "success" }
        override fun onCancel() { results += "cancel" }
        override fun onNeverAskAgain() { results += "never" }
    }

    @Before
    fun setUp() {
        RuntimeInfo.sAppContext = app
        AppContextHolder.init(app)
        ResUtil.init(app)
    }

    @Test
    fun firstCheckRequestsThenGrantedAndAcceptedSucceedsAtOnce() {
        val controller = buildTracked(FragmentActivity::class.java).setup()
        val activity = controller.get()
        PermissionDialogUtil.registerCallback(activity, callback)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

        // First check: the permission is granted but the prompt is not yet accepted; the call
        // still ends in one success and stores the accepted flag asserted next.
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.CAMERA))
        assertEquals(listOf("success"), results)
        assertTrue(CommonPref.instance().getBoolean("hasAcceptDialog" + Manifest.permission.CAMERA, false))

        // With the flag already set, the second check succeeds at once and adds a second entry.
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.CAMERA))
        assertEquals(listOf("success", "success"), results)

        // After destroy, the registration for this activity no longer receives results, so the
        // list keeps two entries.
        controller.destroy()
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.CAMERA))
        assertEquals("a destroyed owner's callback is dropped", listOf("success", "success"), results)
    }

    @Test
    fun onlyTheFirstOfTwoGrantedStillRequestsTheOther() {
        val activity = buildTracked(FragmentActivity::class.java).setup().get()
        PermissionDialogUtil.registerCallback(activity, callback)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Marking the camera prompt accepted isolates the case where only the audio permission is
        // missing.
        CommonPref.instance().putBoolean("hasAcceptDialog" + Manifest.permission.CAMERA, true)
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        // Nothing is reported while the audio permission waits for the system answer, and the last
        // request names only that missing permission.
        assertEquals(emptyList<String>(), results)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO),
            shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())
    }

    @Test
    fun refusalWithoutRationaleIsNeverAskAgain() {
        val activity = buildTracked(FragmentActivity::class.java).setup().get()
        PermissionDialogUtil.registerCallback(activity, callback)
        // Audio is not granted here, so the check sends a request and reports nothing until the
        // result arrives.
        PermissionDialogUtil.checkPermission(activity, arrayOf(Manifest.permission.RECORD_AUDIO))
        assertEquals(emptyList<String>(), results)
        // the system answers the hidden fragment's request: refused, and it will not show a rationale again
        @Suppress("DEPRECATION")
        activity.supportFragmentManager.fragments.single().onRequestPermissionsResult(
            100222 and 0xffff, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial with no rationale to show is reported as never-ask-again, not as cancel.
        assertEquals(listOf("never"), results)
    }
}
