/*
 * Connects MainViewModel to the Sly message bus. messages() lists the three event types it
 * accepts. handlerMessage forwards each delivered Message to the matching view-model method,
 * chosen by the runtime type of its payload.
 */
package com.dorvarex.girgir.home

import android.os.Message
import com.dorvarex.girgir.revenue.api.pay.PayUpEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

open class `MainViewModel$$SlyBinder` internal constructor(
        model: MainViewModel,
        slyDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Held weakly so the binder does not keep a cleared view model alive; once it is collected,
     * handlerMessage drops every message.
     */
    private val target: WeakReference<MainViewModel> = WeakReference(model)
    private val messageDispatcher: SlyBridge = slyDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val __slyBinder_results = ArrayList<SlyBridge.MessageDef>()
        // Each entry registers one event class; the other arguments are the same for all three
        // entries.
        __slyBinder_results.add(SlyBridge.MessageDef(Unicast::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(PayUpEvent::class.java, true, false, 0))
        __slyBinder_results.add(SlyBridge.MessageDef(LoginSuccessEvent::class.java, true, false, 0))
        return __slyBinder_results
    }

    override fun handlerMessage(msg: Message) {
        val msgReceiver = target.get() ?: return
        if (msg.obj is Unicast) {
            msgReceiver.onUserGenderChangeUnicast(msg.obj as Unicast)
        }
        if (msg.obj is PayUpEvent) {
            msgReceiver.parsePayUpGradeEvent(msg.obj as PayUpEvent)
        }
        if (msg.obj is LoginSuccessEvent) {
            msgReceiver.onLoginSuccessEvent(msg.obj as LoginSuccessEvent)
        }
    }
}
