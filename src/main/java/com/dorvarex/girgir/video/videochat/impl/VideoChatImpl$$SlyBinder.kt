/*
 * Sends two kinds of message to VideoChatImpl: a currency charge goes to onPayConsumeConfirmEvent,
 * and a unicast goes to onIncomeUnicast.
 */
package com.dorvarex.girgir.video.videochat.impl

import android.os.Message
import tv.athena.core.sly.SlyBridge
import tv.athena.revenue.api.message.CurrencyChargeEvent as CurrencyChargeMessage
import tv.athena.service.api.event.Unicast

/**
 * VideoChatImpl 的 binder: the recharge broadcast and the server unicasts (income, balance, unlock, intimacy).
 */
class `VideoChatImpl$$SlyBinder`(private val target: VideoChatImpl, private val dispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * The two message classes this handler is registered for.
     */
    override fun messages(): ArrayList<SlyBridge.MessageDef> = arrayListOf(
        SlyBridge.MessageDef(CurrencyChargeMessage::class.java, true, false, 0L),
        SlyBridge.MessageDef(Unicast::class.java, true, false, 0L)
    )

    override fun handlerMessage(message: Message) {
        // Objects of any other type are ignored.
        when (val obj = message.obj) {
            is CurrencyChargeMessage -> target.onPayConsumeConfirmEvent(obj)
            is Unicast -> target.onIncomeUnicast(obj)
        }
    }
}
