/*
 * Adapts SlyBridge messages to UpdateService: it declares LoginSuccessEvent as its only message
 * and hands matching message objects to onLoginSuccess.
 */
package com.dorvarex.girgir.update.impl

import android.os.Message

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.SlyBridge

class `UpdateService$$SlyBinder`(service: UpdateService, messageDispatcher: SlyBridge)
    : SlyBridge.IMessageHandler {

    /**
     * Weak reference, so the binder does not keep the service alive. Once the service is
     * collected, handlerMessage returns without acting.
     */
    private var target: WeakReference<UpdateService> = WeakReference(service)

    private var messageDispatcher: SlyBridge? = null

    init {
        this.messageDispatcher = messageDispatcher
    }

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val arrayList = ArrayList<SlyBridge.MessageDef>()
        arrayList.add(SlyBridge.MessageDef(LoginSuccessEvent::class.java, true, false, 0L))
        return arrayList
    }

    override fun handlerMessage(message: Message) {
        val service: UpdateService? = target.get() ?: return

        // Message objects of any other type are ignored.
        when (message.obj) {
            is LoginSuccessEvent -> {
                service?.onLoginSuccess(message.obj as LoginSuccessEvent)
            }
        }
    }
}
