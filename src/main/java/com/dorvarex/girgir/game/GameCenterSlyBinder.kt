/*
 * messages() declares the single message class this handler takes, and handlerMessage unwraps each
 * bus Message whose obj is a Unicast.
 */
package com.dorvarex.girgir.game

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.Unicast

/**
 * Forwards Unicast messages from the bus to GameCenter.gameUnicastEvent.
 */
class `GameCenter$$SlyBinder` internal constructor(center: GameCenter, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * The reference is weak, so the binder does not keep the center reachable; once it is cleared,
     * messages are dropped.
     */
    private var target: WeakReference<GameCenter> = WeakReference(center)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = arrayListOf<SlyBridge.MessageDef>()
        list.add(SlyBridge.MessageDef(Unicast::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        val game = target.get() ?: return
        // Messages carrying any other payload are ignored.
        if (message.obj is Unicast) {
            game.gameUnicastEvent(message.obj as Unicast)
        }
    }

}
