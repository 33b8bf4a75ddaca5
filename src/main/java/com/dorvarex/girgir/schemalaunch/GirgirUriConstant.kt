package com.dorvarex.girgir.schemalaunch

/** In-app links handled through IUriService: [value] is the whole link, [host] its host. */
enum class GirgirUriConstant(val host: String) {
    VISTOR("visitor"),
    IM_CHAT("imChat"),
    PAY_UPGRADE("payUpgrade"),
    SWEET_KISS_DIALOG("sweetKissDialog");

    val value: String
        get() = "urigo://$host"
}
