/*
 * Supplies the test hosts that DomainUrls selects when EnvManager.env is TEST or DEV, mirroring
 * ProductDomainProvider with "-test" hosts.
 */
package com.dorvarex.girgir.commonresource.bean.domain

class TestDomainProvider : IDomainProvider {

    override fun getWebViewUrlHost(): String {
        return "m-test.service.example/mobile"
    }

    override fun getEmpUrlHost(): String {
        return "m-test.service.example"
    }

    override fun getRevenueUrlHost(): String {
        return "turnover-cn-test.service.example"
    }
}
