// Stand-in for the YY revenue SDK (com.yy.mobile.framework.revenuesdk): the payment channels.
package com.yy.mobile.framework.revenuesdk.payapi

enum class PayType(val channel: String) {
    GOOGLE_PLAY("Google"), WECHAT_PAY("Weixin"), ALI_PAY("Zfb")
}
