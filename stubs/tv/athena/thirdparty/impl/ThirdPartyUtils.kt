// Stand-in for the tv.athena third-party login SDK: its helper that reads the app's manifest meta-data.
package tv.athena.thirdparty.impl

import android.content.Context
import android.content.pm.PackageManager

object ThirdPartyUtils {
    object MetaData {
        @JvmStatic
        fun getString(context: Context, key: String, default: String): String = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString() ?: default
        } catch (e: PackageManager.NameNotFoundException) {
            default
        }
    }
}
