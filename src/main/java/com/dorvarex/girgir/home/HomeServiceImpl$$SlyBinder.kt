/*
 * Delivers SlyBridge messages to a HomeServiceImpl that is held only weakly. messages() declares
 * Unicast as the one message type, and handlerMessage passes each Unicast to three service
 * handlers in turn.
 */
package com.dorvarex.girgir.home

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

open class `HomeServiceImpl$$SlyBinder` internal constructor(
        service: HomeServiceImpl,
        slyDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * Weak, so the binder does not keep the service alive; once the service is collected, every
     * later message is dropped.
     */
    private val target: WeakReference<HomeServiceImpl> = WeakReference(service)
    private val messageDispatcher: SlyBridge = slyDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val __slyBinder_results = ArrayList<SlyBridge.MessageDef>()
        __slyBinder_results.add(SlyBridge.MessageDef(Unicast::class.java, true, false, 0))
        return __slyBinder_results
    }

    override fun handlerMessage(msg: Message) {
        // A collected target ends handling here, before any type check.
        val msgReceiver = target.get() ?: return
        // Each handler checks the server and function names itself, so every unicast goes to all three.
        if (msg.obj is Unicast) {
            msgReceiver.onRegisterAwardVipEvent(msg.obj as Unicast)
            msgReceiver.onUserIntimacyRiskNoticeUnicast(msg.obj as Unicast)
            msgReceiver.freezeAccountNotice(msg.obj as Unicast)
        }
    }
}
