package com.dorvarex.girgir.push.api

import android.content.Context

/** Push channel: set up, badge count, click reports and push payloads. */
interface IPushService {
    fun init(context: Context, iconRes: Int)

    fun uploadFcmClickEvtToHiido(context: Context, msgId: Long, pushId: Long)

    fun updateBadgeCount(count: Int)

    /** Opens the in-app link a push payload (JSON) carries, if any. */
    fun handlePushMessage(msg: String?)
}
