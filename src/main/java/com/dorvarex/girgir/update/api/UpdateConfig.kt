/*
 * Holds the settings handed to IUpdateService.setUpdateConfig. soFlavor defaults to a value
 * derived from the device CPU ABI when the caller does not pass one.
 */
package com.dorvarex.girgir.update.api

import android.content.Context

import com.dorvarex.girgir.framework.util.CpuUtil as DeviceUtils

data class UpdateConfig(
        val context: Context,
        val appNameId: String,
        var hdid: String,
        val appIcon: Int,
        val sourceVersion: String,
        val cacheDir: String,
        var isDebug: Boolean,
        var updateCallback: IUpdateCallBack,
        var soFlavor: String = detectSoFlavor()
) {
    companion object {
        /**
         * Maps the ABI reported by CpuUtil: "arm64-v8a" becomes "arm64_v8a", while "armeabi-v7a"
         * and any other ABI give an empty string.
         */
        fun detectSoFlavor(): String {
            val flavor = DeviceUtils.getCpuAbi()
            return when(flavor) {
                "armeabi-v7a" -> ""
                "arm64-v8a" -> {
                    "arm64_v8a"
                }
                else -> ""
            }
        }
    }
}
