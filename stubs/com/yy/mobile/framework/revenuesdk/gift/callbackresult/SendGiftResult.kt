// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the result of a gift send.
package com.yy.mobile.framework.revenuesdk.gift.callbackresult

data class SendGiftResult(val propsId: Int, val count: Int, val recvUid: Long)
