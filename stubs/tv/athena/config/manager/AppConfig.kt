// Stand-in for the tv.athena remote app-config SDK: there is no config server here, so a fetch
// only records when it was asked for (the app reads no config value through it).
package tv.athena.config.manager

import android.util.Log

object AppConfig {
    @Volatile
    var lastFetchTime: Long = 0L
        private set

    @JvmStatic
    fun fetchConfig() {
        lastFetchTime = System.currentTimeMillis()
        Log.i("AppConfig", "fetchConfig")
    }
}
