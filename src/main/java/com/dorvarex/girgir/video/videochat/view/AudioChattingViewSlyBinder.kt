/*
 * Routes CostTypeChangeEvent messages from SlyBridge to an AudioChattingView. messages() declares
 * the single subscribed event type, and handlerMessage passes matching payloads to
 * onCostTypeChangeEvent.
 */
package com.dorvarex.girgir.video.videochat.view

import android.os.Message

import com.dorvarex.girgir.blinddate.CostTypeChangeEvent

import java.lang.ref.WeakReference

import tv.athena.core.sly.SlyBridge

/**
 * AudioChattingView$$SlyBinder 信息管道 SlyBinder。
 */
class `AudioChattingView$$SlyBinder` internal constructor(view: AudioChattingView,
                                                          private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * A weak reference, so the binder does not keep the view alive.
     */
    private val target: WeakReference<AudioChattingView> = WeakReference<AudioChattingView>(view)

    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        return arrayListOf<SlyBridge.MessageDef>().apply {
            add(SlyBridge.MessageDef(CostTypeChangeEvent::class.java, true, false, 0L))
        }
    }

    override fun handlerMessage(msg: Message) {
        // Drops the message if the view has been collected or there is no payload.
        val t = target.get() ?: return
        val data = msg.obj ?: return
        when (msg.obj) {
            is CostTypeChangeEvent -> {
                t.onCostTypeChangeEvent(data as CostTypeChangeEvent)
            }
        }

    }
}
