/*
 * Connects IMChatServiceImpl to Sly. It registers for login success, logout and service unicast
 * messages, then forwards each arriving message to the service's matching handler.
 */
package com.dorvarex.girgir.im

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

class `IMChatServiceImpl$$SlyBinder` internal constructor(
    service: IMChatServiceImpl,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    /**
     * A weak reference keeps the binder from holding the service alive; once the service is
     * collected, messages are dropped.
     */
    private val target = WeakReference(service)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = arrayListOf<SlyBridge.MessageDef>()
        list.add(SlyBridge.MessageDef(LoginSuccessEvent::class.java, true, false, 0L))
        list.add(SlyBridge.MessageDef(LogoutEvent::class.java, true, false, 0L))
        list.add(SlyBridge.MessageDef(Unicast::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        val service = target.get() ?: return
        // The three type checks are separate ifs, each casting message.obj to the type it just
        // tested.
        if (message.obj is LoginSuccessEvent) {
            service.onLoginEvent(message.obj as LoginSuccessEvent)
        }
        if (message.obj is LogoutEvent) {
            service.onLogoutEvent(message.obj as LogoutEvent)
        }
        if (message.obj is Unicast) {
            service.onServiceUnicast(message.obj as Unicast)
        }
    }
}
