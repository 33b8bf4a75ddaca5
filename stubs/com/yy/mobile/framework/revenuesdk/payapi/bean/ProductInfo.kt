// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): a chargeable product (price srcAmount,
// diamonds destAmount).
package com.yy.mobile.framework.revenuesdk.payapi.bean

data class ProductInfo(
    var cid: Int = 0,
    var productId: String? = null,
    var productName: String? = null,
    var srcAmount: Double = 0.0,
    var destAmount: Long = 0,
    var expand: String? = null,
    /** The revenue channel this product is paid through; 0 for the default one. */
    var usedChannelType: Int = 0
)
