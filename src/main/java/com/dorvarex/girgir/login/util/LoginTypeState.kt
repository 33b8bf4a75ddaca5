package com.dorvarex.girgir.login.util

/**
 * The login type of the attempt in progress (3 phone, 7 WeChat, 8 QQ, 9 password, 10 one-key) and the
 * page default it started from; LoginViewModel stores loginType as the last login type on success.
 */
object LoginTypeState {
    var loginType: Int = 0

    @set:JvmName("updateDefaultType")
    var defaultType: Int = 0

    fun setDefaultType(type: Int) {
        defaultType = type
    }
}
