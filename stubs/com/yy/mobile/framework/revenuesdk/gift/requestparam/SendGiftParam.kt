// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the parameters of a gift send.
package com.yy.mobile.framework.revenuesdk.gift.requestparam

class SendGiftParam(val uid: Long, val recvUid: Long, val propsId: Int, val count: Int)
