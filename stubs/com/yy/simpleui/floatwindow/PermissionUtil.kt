// Stand-in for the YY simple-UI library's float-window helpers (com.yy.simpleui.floatwindow): overlay permission state.
package com.yy.simpleui.floatwindow

import android.content.Context
import android.os.Build
import android.provider.Settings

object PermissionUtil {
    @JvmStatic
    fun hasPermission(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}
