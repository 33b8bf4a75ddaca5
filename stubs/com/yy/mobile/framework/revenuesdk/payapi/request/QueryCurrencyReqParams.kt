// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the parameters of a product-list or balance query.
package com.yy.mobile.framework.revenuesdk.payapi.request

class QueryCurrencyReqParams {
    var uid: Long = 0
    var token: String? = null
    var appId = 0
    var currencyType = 0
    var usedChannel = 0
    var expand: String? = null
}
