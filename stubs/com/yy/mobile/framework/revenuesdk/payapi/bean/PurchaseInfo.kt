// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the receipt of a purchase.
package com.yy.mobile.framework.revenuesdk.payapi.bean

data class PurchaseInfo(val data: String, val signature: String)
