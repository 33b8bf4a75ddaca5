/*
 * Routes pay-related events to PayUIService: messages declares the five event classes, and
 * handlerMessage sends each delivered object, by its type, to the matching handler.
 */
package com.dorvarex.girgir.revenue.pay.wallet.service

import android.os.Message
import com.dorvarex.girgir.framework.messages.ActivityEvent
import tv.athena.auth.api.event.KickOutEvent
import tv.athena.auth.api.event.LogoutEvent
import tv.athena.core.sly.SlyBridge
import tv.athena.revenue.api.message.AccountDelayEvent
import tv.athena.service.api.event.Unicast

/**
 * PayUIService 的 binder: activity resumes, the first-charge award unicast, the account-delay broadcast, logout and kick-out.
 */
class `PayUIService$$SlyBinder`(private val target: PayUIService, private val dispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    override fun messages(): ArrayList<SlyBridge.MessageDef> = arrayListOf(
        SlyBridge.MessageDef(ActivityEvent::class.java, true, false, 0L),
        SlyBridge.MessageDef(AccountDelayEvent::class.java, true, false, 0L),
        SlyBridge.MessageDef(Unicast::class.java, true, false, 0L),
        SlyBridge.MessageDef(LogoutEvent::class.java, true, false, 0L),
        SlyBridge.MessageDef(KickOutEvent::class.java, true, false, 0L)
    )

    override fun handlerMessage(message: Message) {
        // Every Unicast goes to onFirstChargeAwardUnicast, so picking out the first-charge award
        // is left to that handler. ActivityEvent goes to onActivityResume whatever it carries, and
        // logout and kick-out each get their own handler. Objects of any other type are dropped.
        when (val obj = message.obj) {
            is ActivityEvent -> target.onActivityResume(obj)
            is AccountDelayEvent -> target.onAccountDelayUnicast(obj)
            is Unicast -> target.onFirstChargeAwardUnicast(obj)
            is LogoutEvent -> target.onLogoutEvent(obj)
            is KickOutEvent -> target.onKickOutEvent(obj)
        }
    }
}
