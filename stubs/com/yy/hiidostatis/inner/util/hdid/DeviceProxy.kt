// Stand-in for the Hiido statistics SDK (com.yy.hiidostatis): the Hiido device id, an MD5 of the device's
// ANDROID_ID, model and app package, kept in the app's preferences once made.
package com.yy.hiidostatis.inner.util.hdid

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

object DeviceProxy {
    private const val PREFS = "hiido_device"
    private const val KEY = "hdid"

    @JvmStatic
    fun getHdid(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY, null)?.let { return it }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val seed = "$androidId|${Build.MANUFACTURER}|${Build.MODEL}|${context.packageName}"
        val hdid = MessageDigest.getInstance("MD5").digest(seed.toByteArray()).joinToString("") { "%02x".format(it) }
        prefs.edit().putString(KEY, hdid).apply()
        return hdid
    }
}
