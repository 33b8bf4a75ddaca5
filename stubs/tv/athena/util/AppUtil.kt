// Stand-in for the tv.athena util SDK: the release channel, read from the manifest meta-data
// (UMENG_CHANNEL or CHANNEL), "official" when none is set.
package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager

class AppUtil private constructor(private val context: Context) {
    fun getChannel(): String {
        val meta = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return meta?.get("UMENG_CHANNEL")?.toString() ?: meta?.get("CHANNEL")?.toString() ?: "official"
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): AppUtil = AppUtil(context.applicationContext ?: context)
    }
}
