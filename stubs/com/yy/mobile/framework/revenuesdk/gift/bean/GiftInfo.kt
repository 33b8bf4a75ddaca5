// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): a gift on sale (price in diamonds).
package com.yy.mobile.framework.revenuesdk.gift.bean

data class GiftInfo(val propsId: Int, val name: String, val price: Long, val type: Int = 0, val iconUrl: String? = null)
