package com.dorvarex.girgir.framework.util

import android.graphics.Typeface

/** Font files from the app's assets, loaded once each; a missing file gives the default font. */
object TypefaceUtils {
    private val cache = HashMap<String, Typeface>()

    @Synchronized
    fun getTypeface(assetName: String): Typeface {
        cache[assetName]?.let { return it }
        val assets = AppContextHolder.getAppContext()?.assets ?: return Typeface.DEFAULT
        val typeface = try {
            Typeface.createFromAsset(assets, assetName)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
        cache[assetName] = typeface
        return typeface
    }

    fun get(assetName: String): Typeface = getTypeface(assetName)

    fun load(assetName: String): Typeface = getTypeface(assetName)
}
