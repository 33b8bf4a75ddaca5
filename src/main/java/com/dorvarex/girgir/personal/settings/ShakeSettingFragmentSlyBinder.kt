/*
 * Delivers bind-phone events from the SlyBridge dispatcher to a ShakeSettingFragment. The
 * dispatcher calls messages() to learn which event classes to deliver. It then passes each
 * matching Message to handlerMessage, which calls the fragment's handler for that event type.
 */
package com.dorvarex.girgir.personal.settings

import android.os.Message
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference
import java.util.ArrayList

class `ShakeSettingFragment$$SlyBinder`(fragment: ShakeSettingFragment, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * The fragment is held weakly so the binder does not keep it alive; once it is collected,
     * incoming messages are dropped.
     */
    private val target = WeakReference(fragment)
    private val messageDispatcher = messageDispatcher

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = ArrayList<SlyBridge.MessageDef>()
        list.add(SlyBridge.MessageDef(BindPhoneSuccessEvent::class.java, true, false, 0))
        list.add(SlyBridge.MessageDef(OneKeyBindEvent::class.java, true, false, 0))
        return list
    }

    override fun handlerMessage(message: Message) {
        target.get()?.let {
            if(message.obj is BindPhoneSuccessEvent) {
                it.onBindPhoneSuccessEvent(message.obj as BindPhoneSuccessEvent)
            }
            if(message.obj is OneKeyBindEvent) {
                it.onOneKeyBindEvent(message.obj as OneKeyBindEvent)
            }
        }
    }

}
