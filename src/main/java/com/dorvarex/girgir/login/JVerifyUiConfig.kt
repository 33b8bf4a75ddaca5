/*
 * Holds top-level JVerify UI settings. These are an insertion-ordered extra-parameter map, an
 * unchecked default, and a Builder extension that sets the logo to 126 by 87 from ico_logo.
 */
package com.dorvarex.girgir.login

import cn.jiguang.verifysdk.api.JVerifyUIConfig

val extraParams: Map<String, String>? = linkedMapOf(
    "subappid" to ""
)
val defaultChecked: Boolean? = false

fun JVerifyUIConfig.Builder.setLogo(): JVerifyUIConfig.Builder {
    return setLogoWidth(126)
        .setLogoHeight(87)
        .setLogoImgPath("ico_logo")
}
