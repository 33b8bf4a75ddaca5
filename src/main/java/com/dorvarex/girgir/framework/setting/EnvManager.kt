package com.dorvarex.girgir.framework.setting

import android.content.Context
import com.dorvarex.girgir.framework.util.AppContextHolder

/**
 * The current server environment. initEnv reads the one saved by the debug env setting
 * (pref "env_setting", key "env"); without one the app runs against PRODUCT.
 */
object EnvManager {
    private const val PREF = "env_setting"
    private const val KEY_ENV = "env"

    var env: Env = Env.PRODUCT
        private set

    fun initEnv() {
        val prefs = AppContextHolder.getAppContext()?.getSharedPreferences(PREF, Context.MODE_PRIVATE) ?: return
        env = Env.of(prefs.getInt(KEY_ENV, Env.PRODUCT.value))
    }

    fun getEnvServerType(): Env = env

    fun isDebugEnv(): Boolean = env != Env.PRODUCT
}
