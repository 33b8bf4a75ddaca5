package com.dorvarex.girgir.commonresource.bean.domain

/** Hosts of one server environment (see ProductDomainProvider / TestDomainProvider). */
interface IDomainProvider {
    fun getWebViewUrlHost(): String

    fun getEmpUrlHost(): String

    fun getRevenueUrlHost(): String
}
