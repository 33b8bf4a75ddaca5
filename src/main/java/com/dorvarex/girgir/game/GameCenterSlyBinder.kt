package com.dorvarex.girgir.game

import android.os.Message
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.u212d.u43b6

/**
 * Forwards u43b6 messages from the bus to GameCenter.gameUnicastEvent.
 */
class `GameCenter$$SlyBinder` internal constructor(center: GameCenter, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    private var target: WeakReference<GameCenter> = WeakReference(center)

    override fun messages(): ArrayList<SlyBridge.u212d> {
        val list = arrayListOf<SlyBridge.u212d>()
        list.add(SlyBridge.u212d(u43b6::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        // If the weakly held center is gone, the message is dropped.
        val game = target.get() ?: return
        // Messages carrying any other object type are ignored.
        if (message.obj is u43b6) {
            game.gameUnicastEvent(message.obj as u43b6)
        }
    }

}
