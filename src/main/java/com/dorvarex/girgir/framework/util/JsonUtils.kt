package com.dorvarex.girgir.framework.util

import com.google.gson.Gson

/**
 * Gson reading and writing; a null, empty or malformed text reads as null.
 */
object JsonUtils {
    private val gson = Gson()

    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }

    fun <T> parseJsonObject(json: String?, clazz: Class<T>): T? = fromJson(json, clazz)

    fun toJson(value: Any?): String = gson.toJson(value)
}
