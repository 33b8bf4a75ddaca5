/*
 * Subscribes a RevenueImpl to five gift and revenue message types on SlyBridge and forwards each
 * delivered message to the matching RevenueImpl method. messages() declares the subscriptions, and
 * handlerMessage() unwraps Message.obj, tests its type and calls the handler for that type. The
 * impl is held only weakly, so once it has been collected, incoming messages are dropped.
 */
package com.dorvarex.girgir.revenui

import android.os.Message
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge
import tv.athena.revenue.api.message.MultiGiftBroadcastInfo
import tv.athena.revenue.api.message.GiftBroadcastInfo
import tv.athena.revenue.api.message.GiftComboFinishInfoEvent
import tv.athena.service.api.event.ServiceBroadcastEvent

/**
 * Routes the subscribed Sly messages to [RevenueImpl].
 */
class RevenueImplSlyBinder internal constructor(impl: RevenueImpl, messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * A weak reference keeps this binder from holding the RevenueImpl alive after its owner lets
     * go of it.
     */
    private val target: WeakReference<RevenueImpl> = WeakReference(impl)
    private val messageDispatcher: SlyBridge = messageDispatcher

    /**
     * Each type added here needs a matching type check in handlerMessage, or its messages arrive
     * and are silently ignored.
     */
    override fun messages(): java.util.ArrayList<SlyBridge.MessageDef> {
        val signatures: java.util.ArrayList<SlyBridge.MessageDef> = java.util.ArrayList<SlyBridge.MessageDef>()

        signatures.add(SlyBridge.MessageDef(ComboHitEvent::class.java, true, false, 0L))
        signatures.add(SlyBridge.MessageDef(ServiceBroadcastEvent::class.java, true, false, 0L))
        signatures.add(SlyBridge.MessageDef(MultiGiftBroadcastInfo::class.java, true, false, 0L))
        signatures.add(SlyBridge.MessageDef(GiftBroadcastInfo::class.java, true, false, 0L))
        signatures.add(SlyBridge.MessageDef(GiftComboFinishInfoEvent::class.java, true, false, 0L))


        return signatures
    }

    override fun handlerMessage(msg: Message) {
        // If the impl has already been collected, the message is discarded without any further
        // work.
        val impl = this.target.get() ?: return

        val message: Any? = msg.obj
        // These are independent ifs, not else-ifs, so an object that matches more than one type is
        // passed to each matching handler.
        if (message is ComboHitEvent) {
            impl.giftSendSuccess(message);
        }
        if (message is ServiceBroadcastEvent) {
            impl.receivedRevennueBroadcast(message);
        }
        if (message is MultiGiftBroadcastInfo) {
            impl.multiGiftBroadcastInfo(message);
        }
        if (message is GiftBroadcastInfo) {
            impl.giftBroadcastInfo(message);
        }
        if (message is GiftComboFinishInfoEvent) {
            impl.giftComboFinishInfoEvent(message);
        }
    }
}
