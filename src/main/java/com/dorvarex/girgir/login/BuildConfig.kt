package com.dorvarex.girgir.login

/**
 * Build values of the login module: the YY service app id of each environment.
 */
object BuildConfig {
    const val service_appid_test: Long = 10046L
    const val service_appid_dev: Long = 10046L
    const val service_appid_product: Long = 46L
}
