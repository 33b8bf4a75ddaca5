/*
 * Routes Sly messages to an IntimateSessionFragment. messages() declares the two event classes it
 * accepts, and handlerMessage passes each message's obj to the fragment method that matches its
 * class. The fragment is held only weakly, so messages that arrive after it has been collected are
 * dropped.
 */
package com.dorvarex.girgir.im.ui.session

import android.os.Message
import com.dorvarex.girgir.im.event.IMOpenStatusEvent
import com.dorvarex.girgir.im.event.InvisibleChangeEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `IntimateSessionFragment$$SlyBinder` internal constructor(target: IntimateSessionFragment, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    private val target = WeakReference(target)

    override fun messages(): ArrayList<SlyBridge.MessageDef?> = arrayListOf(
        SlyBridge.MessageDef(InvisibleChangeEvent::class.java, true, false, 0),
        SlyBridge.MessageDef(IMOpenStatusEvent::class.java, true, false, 0)
    )

    override fun handlerMessage(message: Message?) {
        val fragment = target.get() ?: return
        // A null message, or an obj of any other class, falls through without a call.
        when (val obj = message?.obj) {
            is InvisibleChangeEvent -> fragment.onInvisibleChangeEvent(obj)
            is IMOpenStatusEvent -> fragment.onIMOpenEvent(obj)
        }
    }
}
