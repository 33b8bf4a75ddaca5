// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the server broadcast of a delayed account credit.
package com.yy.mobile.framework.revenuesdk.payapi.bean

data class AccountDelayMessage(val uid: Long = 0, val currencyType: Int = 0, val expand: String? = null)
