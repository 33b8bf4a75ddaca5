package com.dorvarex.girgir.framework.appconfig

import com.google.gson.Gson

/**
 * Reads the app config: each key holds a text value (a number, "true"/"false", or JSON).
 * Values are set by AppConfigManager from the fetched or saved config; a missing key reads as
 * null, false or 0.
 */
object AppConfigV2 {
    private val gson = Gson()
    private val values = HashMap<String, String>()

    val instance: AppConfigV2
        get() = this

    @Synchronized
    fun update(config: Map<String, String>) {
        values.clear()
        values.putAll(config)
    }

    @Synchronized
    fun put(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    @Synchronized
    fun snapshot(): Map<String, String> = HashMap(values)

    @Synchronized
    fun get(key: String): String? = values[key]

    fun getValue(key: String): String? = get(key)

    fun <T> get(key: String, clazz: Class<T>): T? {
        val text = get(key) ?: return null
        return try {
            gson.fromJson(text, clazz)
        } catch (e: Exception) {
            null
        }
    }

    fun <T> getConfig(key: String, clazz: Class<T>): T? = get(key, clazz)

    fun <T> getObject(key: String, clazz: Class<T>): T? = get(key, clazz)

    fun <T> getValue(key: String, clazz: Class<T>): T? = get(key, clazz)

    fun getInt(key: String): Int = get(key)?.trim()?.toIntOrNull() ?: 0

    /** "true" or a non-zero number count as on. */
    fun getBoolean(key: String): Boolean {
        val text = get(key)?.trim() ?: return false
        return text.equals("true", true) || (text.toIntOrNull() ?: 0) != 0
    }

    fun isEnabled(key: String): Boolean = getBoolean(key)
}
