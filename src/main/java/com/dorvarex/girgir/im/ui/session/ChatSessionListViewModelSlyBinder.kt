package com.dorvarex.girgir.im.ui.session

import android.os.Message
import com.dorvarex.girgir.event.LocalLogoutMessage
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.auth.api.u3c8f.u16d4
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.u3c8f.u4d9

/**
 * Each message type registered in messages() needs a matching branch in handlerMessage, or its
 * messages arrive and are ignored.
 */
class `ChatSessionListViewModel$$SlyBinder` internal constructor(
    model: ChatSessionListViewModel,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {

    /**
     * Held weakly so the dispatcher does not keep the view model alive. Once it is collected,
     * handlerMessage drops every message.
     */
    private val target = WeakReference(model)
    override fun messages(): ArrayList<SlyBridge.u3c8f> {
        val list = arrayListOf<SlyBridge.u3c8f>()

        list.add(SlyBridge.u3c8f(u4d9::class.java, true, false, 0L))
        list.add(SlyBridge.u3c8f(LocalLogoutMessage::class.java, true, false, 0L))

        list.add(SlyBridge.u3c8f(
            u16d4::class.java, true, false, 0L))
        // Written out in full because a different class with the same simple name is already
        // imported.
        list.add(SlyBridge.u3c8f(
            tv.athena.auth.api.u3c8f.u4d9::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        val model = target.get() ?: return

        if (message.obj is u4d9) {
            model.onServiceUnicast(message.obj as u4d9)
        }

        if (message.obj is LocalLogoutMessage) {
            model.onLocalLogoutEvent(message.obj as LocalLogoutMessage)
        }

        if (message.obj is u16d4) {
            model.onLoginEvent(message.obj as u16d4)
        }

        if (message.obj is tv.athena.auth.api.u3c8f.u4d9) {
            model.onLogoutEvent(message.obj as tv.athena.auth.api.u3c8f.u4d9)
        }
    }
}
