/*
 * Each agreement address is a fixed path appended to host(). host() is evaluated on every call, so
 * a switched environment applies to the next lookup.
 */
package com.dorvarex.girgir.url.api

import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager

/**
 * Agreement pages on the web host of the current environment.
 */
class UrlProviderServiceImpl : IUrlProviderService {
    /**
     * Every environment other than PRODUCT gets the test host.
     */
    private fun host(): String =
        if (EnvManager.env == Env.PRODUCT) "https://web.service.example" else "https://web-test.service.example"

    override fun getUserAgreement(): String? = host() + "/agreement/user.html"

    override fun getPrivacyPolicyUrl(): String? = host() + "/agreement/privacy.html"

    override fun getRechargeAgreement(): String? = host() + "/agreement/recharge.html"
}
