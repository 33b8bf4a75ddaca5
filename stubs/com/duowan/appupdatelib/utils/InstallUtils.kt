// Stand-in for the duowan app-update SDK (com.duowan.appupdatelib): the intent that installs a downloaded APK.
package com.duowan.appupdatelib.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object InstallUtils {
    @JvmStatic
    fun getInstallIntent(context: Context, file: File): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
}
