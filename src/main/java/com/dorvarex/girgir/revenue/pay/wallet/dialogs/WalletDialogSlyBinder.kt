/*
 * Connects Sly's dispatcher to WalletDialog. messages() declares the two event types it accepts,
 * and handlerMessage routes each Message, by the type of its obj, to onEvent or to
 * onPayConsumeConfirmEvent.
 */
package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.os.Message

import com.dorvarex.girgir.revenue.api.gift.CloseGiftDialogEvent

import java.lang.ref.WeakReference
import java.util.ArrayList

import tv.athena.core.sly.SlyBridge
import tv.athena.revenue.api.event.PayConsumeConfirmEvent

/**
 * sly binder
 *
 * @property target WeakReference<WalletDialog>
 */
class `WalletDialog$$SlyBinder` internal constructor(
    target: WalletDialog,
    private val messageDispatcher: SlyBridge
) : SlyBridge.IMessageHandler {
    /**
     * The weak reference keeps the registration from holding the dialog alive, and messages that
     * arrive after the dialog is collected are dropped.
     */
    private val target: WeakReference<WalletDialog> = WeakReference(target)


    override fun messages(): ArrayList<SlyBridge.MessageDef> {
        val list = arrayListOf<SlyBridge.MessageDef>()
        list.add(SlyBridge.MessageDef(CloseGiftDialogEvent::class.java, true, false, 0L))
        list.add(SlyBridge.MessageDef(PayConsumeConfirmEvent::class.java, true, false, 0L))
        return list
    }

    override fun handlerMessage(message: Message) {
        val target = target.get() ?: return
        if (message.obj is CloseGiftDialogEvent) {
            target.onEvent(message.obj as CloseGiftDialogEvent)
        }
        if (message.obj is PayConsumeConfirmEvent) {
            target.onPayConsumeConfirmEvent(message.obj as PayConsumeConfirmEvent)
        }
    }



}
