package com.dorvarex.girgir.revenue.pay.wallet.service

import io.reactivex.Observable

/**
 * HTTP calls of the revenue ("turnover") host: agency pay url, currency exchange rate and the
 * withdrawable amount. Every call is signed and carries the revenue app id and the auth token.
 */
interface IPayHttpService {
    class Resp<T>(val code: Int = 0, val message: String? = null, val data: T? = null)

    class AgencyPayUrl(val agencyPayUrl: String? = null)

    class ExchangeRate(val rate: Int = 0)

    class SpAmount(val amount: Long = 0)

    fun getAgencyPayUrl(url: String, appId: String, sign: String, data: String,
                        token: String, ver: String): Observable<Resp<AgencyPayUrl>>

    fun getCurrencyExchangeRate(url: String, appId: String, sign: String, data: String,
                                token: String, ver: String): Observable<Resp<ExchangeRate>>

    fun getSpAmount(url: String, appId: String, sign: String, data: String,
                    token: String, ver: String): Observable<Resp<SpAmount>>
}
