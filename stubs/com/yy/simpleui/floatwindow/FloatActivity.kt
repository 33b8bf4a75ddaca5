// Stand-in for the YY simple-UI library's float-window helpers (com.yy.simpleui.floatwindow): asks for the overlay
// permission. Granted already: onSuccess. Otherwise the system's overlay settings page is opened and onFail reports
// that it is not granted yet.
package com.yy.simpleui.floatwindow

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object FloatActivity {
    @JvmStatic
    fun request(context: Context, listener: PermissionListener) {
        if (PermissionUtil.hasPermission(context)) {
            listener.onSuccess()
            return
        }
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
        listener.onFail()
    }
}
