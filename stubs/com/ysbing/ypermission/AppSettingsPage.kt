// Stand-in for the YPermission library (com.ysbing.ypermission):
// openForResult(activity, requestCode) opens this app's system settings page for a result.
package com.ysbing.ypermission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object AppSettingsPage {
    @JvmStatic
    fun openForResult(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivityForResult(intent, requestCode)
    }
}
