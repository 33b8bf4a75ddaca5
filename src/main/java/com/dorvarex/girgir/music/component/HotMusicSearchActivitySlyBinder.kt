/*
 * Connects the Sly message bus to HotMusicSearchActivity. messages() registers a single message
 * type, RemoveSongEvent, and handlerMessage passes each matching Message.obj to the activity's
 * onRemoveSong.
 */
package com.dorvarex.girgir.music.component

import android.os.Message
import com.dorvarex.girgir.music.data.event.RemoveSongEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

/**
 * Forwards Sly messages to the [MessageBinding][tv.athena.annotation.MessageBinding] handlers of [HotMusicSearchActivity].
 */
open class `HotMusicSearchActivity$$SlyBinder` internal constructor(activity: HotMusicSearchActivity, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * A weak reference means the binder does not keep a destroyed activity alive.
     */
    private val target = WeakReference(activity)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val messages = arrayListOf<SlyBridge.MessageDef>()
        messages.add(
            SlyBridge.MessageDef(
                RemoveSongEvent::class.java,
                true,
                false,
                0L
            )
        )
        return messages
    }


    override fun handlerMessage(message: Message) {
        val target = target.get()
        // Once the activity has been collected, incoming messages are dropped.
        target ?: return

        // Only RemoveSongEvent is dispatched; any other obj type is ignored.
        when (message.obj) {
            is RemoveSongEvent -> {
                target.onRemoveSong(message.obj as RemoveSongEvent)
            }
        }
    }
}
