package com.dorvarex.girgir.login.util

import io.reactivex.Observable

/**
 * One-key phone binding: the carrier token is bound to the signed-in uid. The first argument is the
 * request URL.
 */
interface IBindPhoneHttpService {
    fun bindPhone(method: String, appId: String, uid: Long, ticket: String?, osType: String, token: String,
                  appToken: String, time: Long, platform: String, sign: String): Observable<BindPhoneResult>?
}

/** rescode 0 bound, 1 refused (bad ticket or uid), other values a data error. */
data class BindPhoneResult(val rescode: Int = -1)
