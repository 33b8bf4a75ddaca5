package com.dorvarex.girgir.framework.util.packerng

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel the package was built for: the "channel" meta-data of the manifest's
 * application element, or "" when the package carries none.
 */
object PackerNgUtil {
    fun getChannel(context: Context?): String {
        context ?: return ""
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get("channel")?.toString() ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
