package com.dorvarex.girgir.home

/**
 * Build values of the home module: the broadcast group type joined in production and in the other environments.
 */
object BuildConfig {
    const val broadcast_group_type: Long = 46L
    const val broadcast_group_type_test: Long = 10046L
}
