// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the server broadcast of a changed gift package.
package com.yy.mobile.framework.revenuesdk.gift.bean

data class PackageWalletUpdateMessage(val uid: Long = 0, val propsId: Int = 0, val count: Int = 0)
