// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the server broadcast of a completed charge.
package com.yy.mobile.framework.revenuesdk.payapi.bean

data class CurrencyChargeMessage(
    val orderId: String? = null,
    val currencyType: Int = 0,
    val amount: Long = 0,
    val expand: String? = null
)
