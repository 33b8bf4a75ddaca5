/*
 * Connects Sly's KickOutEvent messages to LoginServiceImpl.onKickOut. It holds the service only
 * weakly, so the binding does not keep it alive, and once the service is collected, events are
 * dropped.
 */
package com.dorvarex.girgir.login.impl

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.core.sly.SlyBridge

class `LoginServiceImpl$$SlyBinder` internal constructor(target: LoginServiceImpl, dispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target = WeakReference(target)

    override fun messages() = ArrayList<SlyBridge.MessageDef>().apply {
        add(SlyBridge.MessageDef(KickOutEvent::class.java, true, false, 0L))
    }

    override fun handlerMessage(msg: Message) {
        val event = msg.obj
        if (event is KickOutEvent) target.get()?.onKickOut(event)
    }
}
