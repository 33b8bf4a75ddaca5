// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the server broadcast confirming a consumed order.
package com.yy.mobile.framework.revenuesdk.payapi.bean

data class ConsumeConfirmMessage(val orderId: String? = null, val expand: String? = null)
