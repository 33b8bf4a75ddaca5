/*
 * Links the component to SlyBridge messaging: messages() registers only FaceMaskDropDownEvent, and
 * handlerMessage passes each matching message on to handleDropDownFaceMaskEvent.
 */
package com.duowan.voice.videochat.facemask

import android.os.Message

import com.duowan.voice.videochat.event.FaceMaskDropDownEvent

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.athena.core.sly.SlyBridge

class `FaceMaskComponent$$SlyBinder`(component: FaceMaskComponent, private var messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly, so the binder does not keep the component alive; once it has been collected,
     * messages are dropped silently.
     */
    private var target: WeakReference<FaceMaskComponent> = WeakReference(component)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        return arrayListOf<SlyBridge.MessageDef>().apply {
            add(SlyBridge.MessageDef(FaceMaskDropDownEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(message: Message) {
        val tar = target.get() ?: return
        if (message.obj is FaceMaskDropDownEvent) tar.apply { handleDropDownFaceMaskEvent(message.obj as FaceMaskDropDownEvent) }
    }
}
