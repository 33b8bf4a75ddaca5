package com.dorvarex.girgir.update.util

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.StatFs

object UpdateUtils {

    /** Free space on external storage, in MB. */
    fun availableStorageMb(): Long {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        return stat.availableBytes / (1024 * 1024)
    }

    /** Toasts are shown only over a live screen. */
    fun shouldShowToast(context: Context): Boolean = context is Activity && !context.isFinishing

    /** Whether the file at path is an installable APK. */
    fun isAppInstalled(context: Context, path: String): Boolean =
        context.packageManager.getPackageArchiveInfo(path, 0) != null
}
