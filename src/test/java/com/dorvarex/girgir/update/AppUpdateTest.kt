/*
 * Publishes a fake release through AppUpdateConfig, runs the update service's automatic or manual
 * check from a live activity, and follows the result: a dialog, a download notification and an
 * install intent, or a toast when nothing is newer. setUp must run before each test so that
 * external storage looks mounted with room and binding the download service reaches a real
 * instance. unpublish clears the release after each test. The published APK is copied from test
 * resources, and its bytes are the yardstick for the file the installer receives.
 */
package com.dorvarex.girgir.update

import com.dorvarex.girgir.buildTracked
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import com.dorvarex.girgir.idleUntil
import com.dorvarex.girgir.update.api.IUpdateService
import com.dorvarex.girgir.update.impl.AppFileDownloadService
import com.duowan.appupdatelib.AppUpdateConfig
import com.jxenternet.honeylove.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis

/** App update: a newer published version is offered, downloaded with progress and handed to the installer; the app's own version is no update. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val service get() = Axis.getService(IUpdateService::class.java)!!

    @Before
    fun setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // ShadowStatFs takes total, free and available block counts. 100,000 of each makes space
        // queries on external storage report room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        // What Android does when the app binds its download service.
        val download = Robolectric.buildService(AppFileDownloadService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AppFileDownloadService::class.java), download.onBind(null))
    }

    /**
     * Clearing the release after every test keeps one test's published version from being offered
     * in the next.
     */
    @After
    fun unpublish() = AppUpdateConfig.publish(null)

    /**
     * This copies the bundled APK into the cache directory again on each call. The later byte
     * comparison calls it a second time and gets the same content.
     */
    private fun apk(): File {
        val file = File(app.cacheDir, "published-9.9.9.apk")
        javaClass.getResourceAsStream("/update/honeylove-9.9.9.apk")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    /**
     * Reads whatever notification the app posted under id 100001; null if none.
     */
    private fun notification(): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(100001)

    @Test
    fun aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // The second argument is the release note, which the dialog shows as its message.
        AppUpdateConfig.publish("9.9.9", "Faster calls", apk())
        val activity = buildTracked(Activity::class.java).setup().get()
        service.checkForUpdateAuto(activity)
        idleUntil(5)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Faster calls", shadowOf(dialog).message.toString())
        assertEquals("9.9.9", service.getNewVersion())
        // Both the new version and the hint version must report the published one once the check
        // has run.
        assertEquals("9.9.9", service.getAppUpdateHintVersion())

        // Earlier started activities are cleared so that the install intent found below comes from
        // this click.
        shadowOf(app).clearNextStartedActivities()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends only when the notification text switches to the download-finished-install
        // string, not on mere progress.
        assertTrue(idleUntil { notification()?.extras?.getCharSequence(Notification.EXTRA_TEXT) == app.getString(R.string.update_download_install) })
        // Pulls started activities until the first ACTION_VIEW. The sequence ends at the first
        // null, and first then throws if no view intent was started.
        val install = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file handed to the installer must match the published APK byte for byte.
        assertEquals(apk().readBytes().toList(), File(install.data!!.path!!).readBytes().toList())
    }

    @Test
    fun theAppsOwnVersionIsNoUpdate() {
        val activity = buildTracked(Activity::class.java).setup().get()
        // Publishing the installed versionName makes the published release equal to the current
        // one, not newer.
        AppUpdateConfig.publish(app.packageManager.getPackageInfo(app.packageName, 0).versionName, "Same", apk())
        service.checkForUpdateManaul(activity)
        idleUntil(5)
        // An equal version must produce no dialog at all, only the toast checked next.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast())
    }
}
