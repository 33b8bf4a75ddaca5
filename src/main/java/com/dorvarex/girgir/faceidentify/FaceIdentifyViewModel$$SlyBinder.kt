/*
 * Forwards dispatched messages to a FaceIdentifyViewModel. messages() declares IdentifyResultEvent
 * as the one event type handled, and handlerMessage passes a matching msg.obj to
 * onIdentifyResultEvent. The model is held only weakly, so messages that arrive after it is
 * collected are dropped and do not keep it alive.
 */
package com.dorvarex.girgir.faceidentify

import android.os.Message

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge

class `FaceIdentifyViewModel$$SlyBinder` internal constructor(model: FaceIdentifyViewModel, messageDispatcher: SlyBridge): SlyBridge.IMessageHandler{

    private val target: WeakReference<FaceIdentifyViewModel> = WeakReference(model)
    private val messageDispatcher = messageDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val messages = ArrayList<SlyBridge.MessageDef>()
        messages.add(
            SlyBridge.MessageDef(
                IdentifyResultEvent::class.java, true, false, 0L)
        )
        return messages
    }

    override fun handlerMessage(msg: Message) {
        val model = target.get() ?: return

        (msg.obj as? IdentifyResultEvent)?.let(model::onIdentifyResultEvent)
    }
}
