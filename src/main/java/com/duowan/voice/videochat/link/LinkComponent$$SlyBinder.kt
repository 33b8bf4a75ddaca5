/*
 * Bridges SlyBridge messages to LinkComponent. messages() declares FaceMaskDropDownEvent as the
 * one handled type, and handlerMessage passes matching payloads to handleDropDownFaceMaskEvent.
 */
package com.duowan.voice.videochat.link

import android.os.Message
import com.duowan.voice.videochat.event.FaceMaskDropDownEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

class `LinkComponent$$SlyBinder` internal constructor(
    component: LinkComponent,
    private val messageDispatcher: SlyBridge?
) : SlyBridge.IMessageHandler {

    /**
     * The component is held weakly so the binder does not keep it alive; once it is collected,
     * incoming messages are ignored.
     */
    private val target = WeakReference<LinkComponent>(component)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = ArrayList<SlyBridge.MessageDef>()
        list.add(
            SlyBridge.MessageDef(
                FaceMaskDropDownEvent::class.java,
                true,
                false,
                0L
            )
        )
        return list
    }

    override fun handlerMessage(message: Message?) {
        val ref = target.get() ?: return
        // A message whose obj is null or of any other type is skipped.
        if (message?.obj is FaceMaskDropDownEvent) {
            ref.handleDropDownFaceMaskEvent(message.obj as FaceMaskDropDownEvent)
        }
    }
}
