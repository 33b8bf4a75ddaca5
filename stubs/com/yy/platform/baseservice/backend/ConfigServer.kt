// Stand-in for the remote app-config server that the config SDK (tv.athena.config.manager.AppConfig) fetches
// from: it runs in-process and keeps the config values (key -> text: a number, true/false or JSON) that whoever
// runs it puts in (a test's own call, the start's -Dstart.config); a fetch gets them all as one JSON object.
package com.yy.platform.baseservice.backend

import org.json.JSONObject

object ConfigServer {
    private val values = LinkedHashMap<String, String>()

    @Synchronized
    fun put(key: String, value: String) {
        values[key] = value
    }

    /** The whole config, as a fetch answers it. */
    @Synchronized
    fun config(): String = JSONObject(values as Map<*, *>).toString()

    @Synchronized
    fun clear() = values.clear()
}
