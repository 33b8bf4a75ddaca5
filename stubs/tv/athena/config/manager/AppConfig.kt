// Stand-in for the tv.athena remote app-config SDK: a fetch takes the whole config from the config server's
// in-process replacement (ConfigServer) and hands it to the app's keeper, AppConfigManager.save, which applies it
// to AppConfigV2 and keeps it for the next start.
package tv.athena.config.manager

import android.util.Log
import com.dorvarex.girgir.framework.appconfig.AppConfigManager
import com.yy.platform.baseservice.backend.ConfigServer

object AppConfig {
    @Volatile
    var lastFetchTime: Long = 0L
        private set

    @JvmStatic
    fun fetchConfig() {
        lastFetchTime = System.currentTimeMillis()
        Log.i("AppConfig", "fetchConfig")
        AppConfigManager.save(ConfigServer.config())
    }
}
