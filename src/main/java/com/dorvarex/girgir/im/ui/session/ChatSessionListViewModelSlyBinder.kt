/*
 * Routes bus messages to a ChatSessionListViewModel. messages() registers the four event types it
 * listens for, and handlerMessage forwards each received object to the matching handler on the
 * model.
 */
package com.dorvarex.girgir.im.ui.session

import android.os.Message
import com.dorvarex.girgir.event.LocalLogoutMessage
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

class `ChatSessionListViewModel$$SlyBinder` internal constructor(
    model: ChatSessionListViewModel,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    /**
     * Held weakly so this binder does not keep the view model alive; once the model is collected,
     * incoming messages are dropped.
     */
    private val target = WeakReference(model)
    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = arrayListOf<SlyBridge.MessageDef>()

        list.add(SlyBridge.MessageDef(Unicast::class.java, true, false, 0L))
        list.add(SlyBridge.MessageDef(LocalLogoutMessage::class.java, true, false, 0L))

        list.add(SlyBridge.MessageDef(
            LoginSuccessEvent::class.java, true, false, 0L))
        list.add(SlyBridge.MessageDef(
            tv.athena.auth.api.event.LogoutEvent::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        val model = target.get() ?: return

        // The type checks are separate ifs rather than a chain, so every handler whose type
        // matches the object is called.
        if (message.obj is Unicast) {
            model.onServiceUnicast(message.obj as Unicast)
        }

        if (message.obj is LocalLogoutMessage) {
            model.onLocalLogoutEvent(message.obj as LocalLogoutMessage)
        }

        if (message.obj is LoginSuccessEvent) {
            model.onLoginEvent(message.obj as LoginSuccessEvent)
        }

        if (message.obj is tv.athena.auth.api.event.LogoutEvent) {
            model.onLogoutEvent(message.obj as tv.athena.auth.api.event.LogoutEvent)
        }
    }
}
