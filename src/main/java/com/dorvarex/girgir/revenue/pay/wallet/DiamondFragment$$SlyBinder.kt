/*
 * Routes the two wallet events DiamondFragment listens to onto its handlers: messages declares the
 * event classes, and handlerMessage picks the handler by the type of the message object.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.os.Message
import tv.athena.core.sly.SlyBridge
import tv.athena.revenue.api.message.CurrencyChargeEvent
import tv.athena.revenue.api.message.PackageWalletUpdateEvent

/**
 * DiamondFragment 的 binder: the package wallet update and the completed charge refresh the balance.
 */
class `DiamondFragment$$SlyBinder`(private val target: DiamondFragment, private val dispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    override fun messages(): ArrayList<SlyBridge.MessageDef> = arrayListOf(
        SlyBridge.MessageDef(PackageWalletUpdateEvent::class.java, true, false, 0L),
        SlyBridge.MessageDef(CurrencyChargeEvent::class.java, true, false, 0L)
    )

    override fun handlerMessage(message: Message) {
        // A completed currency charge goes to onPayConsumeConfirmEvent; any other object is
        // ignored.
        when (val obj = message.obj) {
            is PackageWalletUpdateEvent -> target.onPackageWalletUpdateEvent(obj)
            is CurrencyChargeEvent -> target.onPayConsumeConfirmEvent(obj)
        }
    }
}
