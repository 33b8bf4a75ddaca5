/*
 * Connects Sly messages to an AllSessionFragment. messages() declares a single subscription,
 * IMOpenStatusEvent, and handlerMessage forwards matching message objects to onIMOpenEvent. The
 * fragment is held through a WeakReference, so messages arriving after it is collected are
 * dropped.
 */
package com.dorvarex.girgir.im.ui.session

import android.os.Message
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `AllSessionFragment$$SlyBinder` internal constructor(target: AllSessionFragment, messageDispatcher: SlyBridge):SlyBridge.IMessageHandler{

    private var messageDispatcher:SlyBridge
    private var target:WeakReference<AllSessionFragment> = WeakReference(target)

    init {
        this.messageDispatcher = messageDispatcher
    }

    override fun messages(): ArrayList<SlyBridge.MessageDef?> {
        val subscribes = ArrayList<SlyBridge.MessageDef?>()
        subscribes.add(SlyBridge.MessageDef(IMOpenStatusEvent::class.java,true,false,0))
        return subscribes
    }

    override fun handlerMessage(message: Message?) {
        val fragment = target.get()?:return
         if(message!!.obj is IMOpenStatusEvent){
             fragment.onIMOpenEvent(message.obj as IMOpenStatusEvent)
        }
    }

}
