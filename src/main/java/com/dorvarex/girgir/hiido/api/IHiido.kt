package com.dorvarex.girgir.hiido.api

import android.content.Context
import com.yy.hiidostatis.defs.obj.Property

/** App statistics (Hiido): events, login, push token and the Hiido device id. */
interface IHiido {
    fun init(context: Context)

    /** Reports event [eventId]/[label]; the values go out as key1, key2, ... */
    fun sendEvent(eventId: String, label: String, vararg values: String)

    fun sendEvent(eventId: String, label: String, property: Property)

    /** Makes the device id once the user agreed to the privacy policy, then calls [onUpdated]. */
    fun updateHdid(context: Context, onUpdated: () -> Unit)

    fun getHdid(): String

    fun getChannel(): String

    fun reportLogin()

    fun reportPushToken(token: String)

    fun reportStatisticContent(act: String, content: Map<String, String>)
}
