package com.dorvarex.girgir.login

/**
 * Business switches fetched after login.
 */
interface IBizSwitchService {
    fun init()
}
