// Stand-in for the YY simple-UI library's float-window helpers (com.yy.simpleui.floatwindow): MIUI's own permission
// editor for the overlay permission.
package com.yy.simpleui.floatwindow

import android.content.Context
import android.content.Intent
import android.os.Build

object Miui {
    @JvmStatic
    fun rom(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

    @JvmStatic
    fun req(context: Context, listener: PermissionListener) {
        if (PermissionUtil.hasPermission(context)) {
            listener.onSuccess()
            return
        }
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .putExtra("extra_pkgname", context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
        listener.onFail()
    }
}
