package com.dorvarex.girgir.framework.util

import android.content.Context

/** File helpers. */
object FileUtil {
    /** The whole text of an asset, or null when it is missing or unreadable. */
    fun readAssetFile(context: Context, name: String): String? = try {
        context.assets.open(name).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        null
    }
}
