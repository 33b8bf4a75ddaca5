/*
 * Resets app config, suspends for one second, then ends the process with System.exit, so it must
 * be called from inside a coroutine.
 */
package com.dorvarex.girgir.personal.settings

import com.dorvarex.girgir.framework.appconfig.AppConfigManager
import kotlinx.coroutines.delay

suspend fun exitApp() {
    AppConfigManager.getInstance()?.reset()
    delay(1000)
    System.exit(0)
}
