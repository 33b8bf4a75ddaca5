/*
 * Supplies the production hosts that DomainUrls uses outside TEST and DEV; the web view host
 * includes a "/mobile" path.
 */
package com.dorvarex.girgir.commonresource.bean.domain

class ProductDomainProvider : IDomainProvider {

    override fun getWebViewUrlHost(): String {
        return "m.service.example/mobile"
    }

    override fun getEmpUrlHost(): String {
        return "m.service.example"
    }

    override fun getRevenueUrlHost(): String {
        return "turnover-cn.service.example"
    }
}
