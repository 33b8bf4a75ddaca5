/*
 * Picks a domain provider once, when the object is first initialized, from EnvManager.env: TEST
 * and DEV get TestDomainProvider, and others get ProductDomainProvider. It then derives https base
 * URLs from that provider's hosts.
 */
package com.dorvarex.girgir.commonresource.bean.domain

import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvManager

/**
 * 域名生成类
 */
object DomainUrls {

    private var scheme = "https"

    private val testProviderLazy = lazy {
        TestDomainProvider()
    }

    private val productProviderLazy = lazy {
        ProductDomainProvider()
    }

    /**
     * Declared after both lazies because object properties initialize in order; declared earlier,
     * the lazies would still be null when the when-branch runs.
     */
    private val provider: IDomainProvider = when (EnvManager.env) {
        Env.TEST -> getTestProvider()
        Env.DEV -> getTestProvider()
        else -> getProductProvider()
    }

    private fun getWebViewUrlHost(): String {
        return provider.getWebViewUrlHost()
    }

    private fun getEmpUrlHost(): String {
        return provider.getEmpUrlHost()
    }

    private fun getRevenueUrlHost(): String {
        return provider.getRevenueUrlHost()
    }

    private fun getProductProvider(): ProductDomainProvider {
        return productProviderLazy.value
    }

    private fun getTestProvider(): TestDomainProvider {
        return testProviderLazy.value
    }

    private var webViewUrl: String = "$scheme://${getWebViewUrlHost()}"
    private var empUrl: String = "$scheme://${getEmpUrlHost()}"
    private var revenueUrl: String = "$scheme://${getRevenueUrlHost()}"
}
