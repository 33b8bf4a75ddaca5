/*
 * Routes Sly messages to BlinddateActivity: messages() declares VCInviteDialogEvent as the only
 * handled type, and handlerMessage passes a matching message object to handleVCInviteDialogEvent.
 */
package com.dorvarex.girgir

import android.os.Message
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

/**
 * BlinddateActivity 的 Sly 消息处理类，把 VCInviteDialogEvent 分发给 handleVCInviteDialogEvent。
 */
class `BlinddateActivity$$SlyBinder`(activity: BlinddateActivity, private val messageDispatcher: SlyBridge): SlyBridge.IMessageHandler {

    /**
     * Held weakly so the binder keeps no activity alive; once the activity is collected, messages
     * are dropped.
     */
    private var target: WeakReference<BlinddateActivity> = WeakReference(activity)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = arrayListOf<SlyBridge.MessageDef>()
        list.add(SlyBridge.MessageDef(VCInviteDialogEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        val activity = target.get() ?: return
        if (message.obj is VCInviteDialogEvent) {
            activity.handleVCInviteDialogEvent(message.obj as VCInviteDialogEvent)
        }
    }
}
