package com.dorvarex.girgir.schemalaunch

/** Install-channel tracing and the page an H5 link woke the app for. */
interface IChannelService {
    fun initChannelTrace(appName: String)

    fun setJumpPageFromH5(uri: String)

    /** Reports the install-channel trace once the main page is up. */
    fun handlerChannelTracer()
}
