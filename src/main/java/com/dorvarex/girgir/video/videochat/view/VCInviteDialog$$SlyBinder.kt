/*
 * Routes VCCancelInviteEvent messages from the SlyBridge to a VCInviteDialog that it holds only
 * weakly, so the binder does not keep the dialog alive. messages() declares the single event type
 * it accepts. handlerMessage drops a message once the dialog has been collected or when its
 * payload is of another type.
 */
package com.dorvarex.girgir.video.videochat.view

import android.os.Message
import com.dorvarex.girgir.video.videochat.event.VCCancelInviteEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

/**
 * VCInviteDialog 自动生成的binder
 * SlyBridge代理类
 */
class `VCInviteDialog$$SlyBinder` internal constructor(dialog: VCInviteDialog, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private var target: WeakReference<VCInviteDialog> = WeakReference(dialog)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val messages =  ArrayList<SlyBridge.MessageDef>()
        messages.add(SlyBridge.MessageDef(VCCancelInviteEvent::class.java,true,false,0L))
        return messages
    }

    override fun handlerMessage(msg: Message) {
        val ref = target.get()
        if (ref == null) return
        if (msg.obj is VCCancelInviteEvent) {
            ref.cancelInviteEvent(msg.obj as VCCancelInviteEvent)
        }
    }

}
