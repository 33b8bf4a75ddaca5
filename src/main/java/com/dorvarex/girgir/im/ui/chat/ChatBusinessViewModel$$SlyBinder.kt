/*
 * Routes Sly messages to a ChatBusinessViewModel: messages lists the two event classes it takes,
 * and handlerMessage casts the payload to each class and calls the matching handler.
 */
package com.dorvarex.girgir.im.ui.chat

import android.os.Message
import java.lang.ref.WeakReference
import tv.athena.auth.api.event.LoginSuccessEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

class `ChatBusinessViewModel$$SlyBinder` internal constructor(model: ChatBusinessViewModel, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * Held weakly so the subscription never keeps the view model alive; once it is collected,
     * handlerMessage drops messages.
     */
    private val target = WeakReference(model)

    override fun messages(): ArrayList<SlyBridge.MessageDef?> = arrayListOf(
        SlyBridge.MessageDef(Unicast::class.java, true, false, 0),
        SlyBridge.MessageDef(LoginSuccessEvent::class.java, true, false, 0)
    )

    override fun handlerMessage(message: Message?) {
        val model = target.get() ?: return
        (message?.obj as? Unicast)?.let { model.onServiceUnicast(it) }
        (message?.obj as? LoginSuccessEvent)?.let { model.onLoginSuccess(it) }
    }
}
