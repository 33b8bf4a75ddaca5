/*
 * Routes Sly messages to VideoChatServiceImpl. messages declares the two message types this binder
 * wants, and handlerMessage forwards each delivered message to the matching method on the target.
 */
package com.dorvarex.girgir

import android.os.Message
import com.dorvarex.girgir.framework.bean.AppBackgroundForegroundEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

/**
 * VideoChatServiceImpl 的 binder: foreground/background changes and the server unicasts (the invite).
 */
class `VideoChatServiceImpl$$SlyBinder`(private val target: VideoChatServiceImpl, private val dispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    override fun messages(): ArrayList<SlyBridge.MessageDef> = arrayListOf(
        SlyBridge.MessageDef(AppBackgroundForegroundEvent::class.java, true, false, 0L),
        SlyBridge.MessageDef(Unicast::class.java, true, false, 0L)
    )

    override fun handlerMessage(message: Message) {
        // The runtime type of message.obj picks the target method, and any other object is
        // ignored.
        when (val obj = message.obj) {
            is AppBackgroundForegroundEvent -> target.onAppBackgroundForegroundEvent(obj)
            is Unicast -> target.registerUnicast(obj)
        }
    }
}
