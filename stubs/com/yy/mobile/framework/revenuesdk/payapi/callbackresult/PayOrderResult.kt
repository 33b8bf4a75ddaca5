// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the server order created for a payment.
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult

data class PayOrderResult(val orderId: String? = null, val payUrl: String? = null, val payMethod: String? = null)
