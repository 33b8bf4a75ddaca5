/*
 * Delivers CostTypeChangeEvent messages from SlyBridge to VideoChattingView.onCostTypeChangeEvent.
 * It holds the view only through a WeakReference, so the binder does not keep the view from being
 * garbage collected.
 */
package com.dorvarex.girgir.video.videochat.view

import android.os.Message
import com.dorvarex.girgir.blinddate.CostTypeChangeEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `VideoChattingView$$SlyBinder` internal constructor(view: VideoChattingView, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private val target = WeakReference(view)


    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        var messages = arrayListOf<SlyBridge.MessageDef>()
        messages.add(SlyBridge.MessageDef(CostTypeChangeEvent::class.java, true, false, 0))
        return messages
    }


    override fun handlerMessage(msg: Message?) {
        // Once the view has been collected, every message is dropped. Message objects of any other
        // type are also ignored.
        target.get() ?: return
        when (msg?.obj) {
            is CostTypeChangeEvent -> {
                target?.get()?.onCostTypeChangeEvent(msg?.obj as CostTypeChangeEvent)
            }
        }
    }

}
