/*
 * Forwards each AllSessionPageSelectEvent that Sly delivers to
 * SessionTabFragment.onAllSessionPageSelect, which switches to the all-sessions sub-tab. The
 * fragment is held through a WeakReference, so nothing runs once it has been collected.
 */
package com.dorvarex.girgir.im.ui.session

import android.os.Message
import com.dorvarex.girgir.im.data.event.AllSessionPageSelectEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `SessionTabFragment$$SlyBinder` internal constructor(target: SessionTabFragment, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    private val target = WeakReference(target)

    override fun messages(): ArrayList<SlyBridge.MessageDef?> =
        arrayListOf(SlyBridge.MessageDef(AllSessionPageSelectEvent::class.java, true, false, 0))

    override fun handlerMessage(message: Message?) {
        // The safe cast ignores a null message or an obj of another class.
        val fragment = target.get() ?: return
        (message?.obj as? AllSessionPageSelectEvent)?.let { fragment.onAllSessionPageSelect(it) }
    }
}
