// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the parameters of reporting a purchase.
package com.yy.mobile.framework.revenuesdk.payapi.request

import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo

class ReportPurchaseReqParams {
    var uid: Long = 0
    var token: String? = null
    var appId = 0
    var sid: Long = 0
    var usedChannel = 0
    var currencyType = 0
    var clientVersion: String? = null
    var purchaseInfo: PurchaseInfo? = null
    var from = 0

    override fun toString() = "ReportPurchaseReqParams(uid=$uid, appId=$appId, usedChannel=$usedChannel, from=$from, purchaseInfo=$purchaseInfo)"
}
