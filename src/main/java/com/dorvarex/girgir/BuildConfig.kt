package com.dorvarex.girgir

/**
 * Build values of the app: the YY service app id of each environment.
 */
object BuildConfig {
    const val service_appid_test: Long = com.dorvarex.girgir.login.BuildConfig.service_appid_test
    const val service_appid_dev: Long = com.dorvarex.girgir.login.BuildConfig.service_appid_dev
    const val service_appid_product: Long = com.dorvarex.girgir.login.BuildConfig.service_appid_product
}
