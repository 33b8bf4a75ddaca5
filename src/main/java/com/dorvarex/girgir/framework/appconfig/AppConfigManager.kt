package com.dorvarex.girgir.framework.appconfig

import android.content.Context
import com.dorvarex.girgir.framework.util.AppContextHolder
import org.json.JSONObject

/**
 * Keeps the app config across starts: init loads the saved copy into AppConfigV2, save stores a
 * newly fetched one, reset drops both.
 */
object AppConfigManager {
    private const val PREF = "app_config_v2"
    private const val KEY = "config"

    fun getInstance(): AppConfigManager? = this

    private fun prefs() = AppContextHolder.getAppContext()?.getSharedPreferences(PREF, Context.MODE_PRIVATE)

    fun init() {
        // With no saved copy the start runs on defaults, not on what an earlier start left in memory.
        val text = prefs()?.getString(KEY, null) ?: "{}"
        AppConfigV2.update(parse(text))
    }

    /** Applies a config object (key -> value) and saves it. */
    fun save(json: String) {
        AppConfigV2.update(parse(json))
        prefs()?.edit()?.putString(KEY, json)?.apply()
    }

    fun reset() {
        AppConfigV2.update(emptyMap())
        prefs()?.edit()?.remove(KEY)?.commit()
    }

    private fun parse(text: String): Map<String, String> {
        val map = HashMap<String, String>()
        try {
            val obj = JSONObject(text)
            obj.keys().forEach { key -> map[key] = obj.get(key).toString() }
        } catch (e: Exception) {
            // A broken copy is ignored: the app runs on defaults.
        }
        return map
    }
}
