/*
 * Builds the task-center URL, choosing the host by the current environment and putting from into
 * the query.
 */
package com.dorvarex.girgir.personal

import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager
import java.util.Locale

object TaskCenterUrls {
    private const val URL_FORMAT = "https://%s/task/center?from=%s"

    fun getTaskCenterUrl(from: String): String {
        return when (EnvManager.env) {
            Env.TEST, Env.DEV -> String.format(Locale.ENGLISH, URL_FORMAT, "m-test.service.example/mobile", from)
            else -> String.format(Locale.ENGLISH, URL_FORMAT, "m.service.example/mobile", from)
        }
    }
}
