package com.dorvarex.girgir.url.api

/**
 * Addresses of the agreement pages of the current environment.
 */
interface IUrlProviderService {
    fun getUserAgreement(): String?

    fun getPrivacyPolicyUrl(): String?

    fun getRechargeAgreement(): String?
}
