package com.dorvarex.girgir.revenue

import com.dorvarex.girgir.channel.AppChannel
import tv.athena.util.AppInfo
import tv.athena.util.RuntimeInfo

/**
 * The expand entries every payment carries to the revenue SDK: the app's channel and version.
 */
fun getRevenueExpandMap(): MutableMap<String, Any> = mutableMapOf(
    "channel" to AppChannel.getChannel(),
    "version" to (AppInfo.getInstance(RuntimeInfo.sAppContext).versionName)
)
