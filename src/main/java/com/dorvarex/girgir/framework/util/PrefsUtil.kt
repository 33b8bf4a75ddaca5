/*
 * One shared instance reads and writes booleans in a single private preferences file. When no app
 * context is set, reads return the given default and writes are dropped.
 */
package com.dorvarex.girgir.framework.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's general key/value store (one SharedPreferences file, "girgir_prefs").
 */
class PrefsUtil private constructor() {
    /**
     * Looked up again on each access, so it starts working as soon as the context holder is
     * filled.
     */
    private val prefs: SharedPreferences?
        get() = AppContextHolder.getAppContext()?.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs?.getBoolean(key, default) ?: default

    fun putBoolean(key: String, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }

    companion object {
        private const val NAME = "girgir_prefs"
        private val instance = PrefsUtil()

        fun getInstance(): PrefsUtil = instance
    }
}
