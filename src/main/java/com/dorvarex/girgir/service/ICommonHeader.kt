package com.dorvarex.girgir.service

import java.util.Locale
import tv.athena.auth.api.AuthHelper
import tv.athena.core.axis.AxisProvider

/**
 * Headers that every HTTP request of the app carries.
 */
interface ICommonHeader {
    fun getCommonHeader(): Map<String, String>
}

class `ICommonHeader$$AxisBinder` : AxisProvider<ICommonHeader> {
    override fun buildAxisPoint(c: Class<ICommonHeader>): ICommonHeader = CommonHeaderImpl()
}

/** The signed-in uid (0 before login), the platform and the device language. */
class CommonHeaderImpl : ICommonHeader {
    override fun getCommonHeader(): Map<String, String> = mapOf(
        "uid" to AuthHelper.getUid().toString(),
        "platform" to "android",
        "lang" to Locale.getDefault().language
    )
}
