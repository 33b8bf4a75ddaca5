// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the order details passed along with a pay callback.
package com.yy.mobile.framework.revenuesdk.baseapi

data class PayCallBackBean(
    val orderId: String? = null,
    val productId: String? = null,
    val payType: String? = null,
    val purchaseStatus: PurchaseStatus? = null
)
